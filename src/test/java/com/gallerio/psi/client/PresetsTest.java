/*
 * Saves an attacker and two defenders to preset slot 2 under a temporary config folder and loads
 * them into fresh objects. It then tries slot 3 with a missing file, broken or incomplete JSON,
 * and finally a minimal valid file. A load copies numbers, switches and hold into the caller's
 * attacker but keeps its key, and resizes the caller's defender list to the saved length. A failed
 * load leaves both untouched.
 */
package com.gallerio.psi.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Presets: a slot file round trip into the caller's objects, and files that must not load. */
class PresetsTest {
    @Test
    void roundTripAndBadFiles(@TempDir Path dir) throws Exception {
        // The slot files are looked up under this folder, so it has to be set before any save or
        // load.
        FMLPaths.CONFIGDIR.set(dir);
        Calc.Attacker a = new Calc.Attacker();
        a.doriki = 1234; a.hakiExp = 5; a.punch = 2; a.weapon = 3; a.mult = 1.5; a.key = "saved";
        a.basicBuso = false; a.advancedBuso = true; a.infusion = true; a.hold = Calc.Hold.BLUNT;
        Calc.Defender d = new Calc.Defender();
        d.key = "ns:human|fullbody=true"; d.armor = 20; d.toughness = 4;
        Presets.save(2, a, List.of(d, new Calc.Defender()));

        Calc.Attacker b = new Calc.Attacker();
        b.key = "mine";
        List<Calc.Defender> defs = new ArrayList<>(List.of(new Calc.Defender(), new Calc.Defender(), new Calc.Defender()));
        assertTrue(Presets.load(2, b, defs));
        assertEquals(List.of(1234.0, 5.0, 2.0, 3.0, 1.5), List.of(b.doriki, b.hakiExp, b.punch, b.weapon, b.mult));
        assertEquals(List.of(false, true, true), List.of(b.basicBuso, b.advancedBuso, b.infusion));
        assertEquals(Calc.Hold.BLUNT, b.hold);
        // The saved key is not carried over; the loading attacker keeps its own.
        assertEquals("mine", b.key);
        // The caller's three defenders shrink to the two that were saved.
        assertEquals(2, defs.size());
        assertEquals(List.of(d.key, 20.0, 4.0), List.of(defs.get(0).key, defs.get(0).armor, defs.get(0).toughness));

        Path slot3 = dir.resolve("psi_builds_3.json");
        assertFalse(Presets.load(3, b, defs));
        // Empty text, broken JSON, defenders without an attacker, and a JSON array all fail, as
        // the missing file did just before.
        for (String bad : new String[] {"", "{not json", "{\"defenders\":[]}", "[1,2]"}) {
            Files.writeString(slot3, bad);
            assertFalse(Presets.load(3, b, defs), bad);
        }
        assertEquals(1234, b.doriki);
        assertEquals(2, defs.size());

        Files.writeString(slot3, "{\"attacker\":{\"doriki\":7,\"hold\":\"SPEAR\"}}");
        assertTrue(Presets.load(3, b, defs));
        assertEquals(7, b.doriki);
        // An unknown hold name falls back to FIST, and with no defenders in the file the list
        // becomes one default defender with an empty key.
        assertEquals(Calc.Hold.FIST, b.hold);
        assertEquals(1, defs.size());
        assertEquals("", defs.get(0).key);
    }
}
