/*
 * Drives the Build Comparison screen through the example host's text commands and checks the
 * rendered widget lines. It then calls the screen's key-name formatter, and its private number
 * formatter, directly. The first test withholds the main channel so the screen opens waiting, then
 * records hits so the server has a table. It steps through ability search, attacker editing,
 * preset save and load, and defender editing, each time comparing the shown per-hit line with
 * Calc.run on the same inputs.
 */
package com.gallerio.psi.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gallerio.psi.PsiNet;
import com.gallerio.psi.data.DamageData;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Build Comparison screen driven from the example host, then its key names and number format. */
class SimScreenTest {
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

    /**
     * Clears the buffer first, so the returned text holds only what these commands printed.
     */
    private String run(Host h, String... lines) {
        buf.reset();
        for (String l : lines) h.run(l);
        return buf.toString(StandardCharsets.UTF_8);
    }

    /**
     * num is private on SimScreen, so it is reached by reflection; the expectations use its exact
     * strings.
     */
    private static String num(double v) throws Exception {
        Method m = SimScreen.class.getDeclaredMethod("num", double.class);
        m.setAccessible(true);
        return (String) m.invoke(null, v);
    }

    private static String perHitLine(Calc.Result r) throws Exception {
        // Rebuilds the screen's result line with the screen's own formatter, so a change in
        // rounding moves both sides together.
        return "\"= " + num(r.perHit()) + " per hit, " + num(r.total()) + " per use\"";
    }

    @Test
    void buildComparisonFromTheHost(@TempDir Path run) throws Exception {
        Host h = new Host(run, new PrintStream(buf, true, StandardCharsets.UTF_8));
        Set<ResourceLocation> channels = h.mc.m_91403_().m_104910_().remoteChannels;
        ResourceLocation main = new ResourceLocation("psi", "main");
        channels.remove(main); // no answer yet: the screen waits, Refresh fetches later
        run(h, "/psisim", "tick");
        // One tick after /psisim f_91080_ is still null; SimScreen appears only after the second
        // tick.
        assertNull(h.mc.f_91080_);
        run(h, "tick");
        assertInstanceOf(SimScreen.class, h.mc.f_91080_);
        assertTrue(run(h, "render").contains("Waiting for data from the server..."));
        channels.add(main);
        // Hits on Player2 before and after the health and fullbody changes, plus a Bandit hit,
        // give the table more than one defender state and two abilities; Refresh asks again now
        // that the channel is back.
        run(h, "hit Player1 Player2 iron_fist 10", "set Player2 health 20", "set Player2 fullbody true",
                "hit Player1 Player2 iron_fist 10", "hit Player1 Bandit blade_rush 12", "click Refresh", "tick");
        // Later expectations are computed from this client copy of the table.
        DamageData d = PsiNet.clientData;
        String out = run(h, "click search", "type blade", "render");
        assertTrue(out.contains("widget Button \"Blade Rush") && !out.contains("Iron Fist"), out);

        out = run(h, "click search", "type iron", "click Iron Fist", "click Attacker", "click n", "type 20000",
                "click n", "type x", "click Advanced", "click Holding", "render");
        // The typed x does not replace the 20000 shown at 146,44.
        assertTrue(out.contains("value \"20000\" at 146,44"), out);
        assertTrue(out.contains("Advanced: §aON") && out.contains("Holding: Sword"), out);
        Calc.Attacker at = new Calc.Attacker();
        at.doriki = 20000; at.advancedBuso = true; at.hold = Calc.Hold.SWORD;
        DamageData.AbilityStat fist = d.abilities.get("example:iron_fist");
        // The expected line uses doriki 20000, advanced buso and a sword, with Attacker defaults
        // for everything else.
        assertTrue(out.contains(perHitLine(Calc.run(d, fist, at, new Calc.Defender()))), out);

        out = run(h, "click Use my stats", "click Save 1", "click n", "type 7", "click Load 2", "click Attacker", "render");
        // Load 2 finds no file, so the 7 typed after saving slot 1 stays.
        assertTrue(out.contains("value \"7\" at 146,44") && out.contains("value \"50\" at 146,62"), out);
        // Load 1 brings back the 5000 stored by Save 1.
        assertTrue(run(h, "click Load 1", "render").contains("value \"5000\" at 146,44"));
        assertTrue(Files.exists(run.resolve("config/psi_builds_1.json")));
        assertFalse(Files.exists(run.resolve("config/psi_builds_2.json")));

        out = run(h, "click Defenders", "click Copy", "click Remove", "click Remove", "click + Add", "click #2",
                "click search", "type full", "render");
        // Copy, two Removes and + Add leave two defenders, and the search narrows the picker to
        // full-body states.
        assertTrue(out.contains("Defenders (2)") && out.contains("Pick a defender state for #2"), out);
        assertTrue(out.contains("widget Button \"Human · Full Body") && !out.contains("widget Button \"Mob"), out);
        out = run(h, "click Cancel", "render");
        // Cancel closes the picker without changing #2, which stays Plain.
        assertTrue(out.contains("#2  Plain") && !out.contains("Pick a defender"), out);
        out = run(h, "click #2", "click Human · Full", "click 300 78", "render");
        assertTrue(out.contains("How #2 is worked out"), out);
        Calc.Defender full = new Calc.Defender();
        full.key = d.defenders.keySet().stream().filter(k -> k.contains("fullbody=true")).findFirst().orElseThrow();
        // The player's own stats and attacker key are used, so any attacker group learned for
        // Player1 applies as it does on the screen.
        at.doriki = 5000; at.hakiExp = 50; at.key = com.gallerio.psi.data.Recorder.attackerKey(h.mc.f_91074_);
        assertTrue(out.contains(perHitLine(Calc.run(d, fist, at, full))), out);

        out = run(h, "click + Add", "click + Add", "click + Add", "render");
        // With five defenders #1 is scrolled out of view until the list is scrolled.
        assertTrue(out.contains("Defenders (5)") && !out.contains("widget Button \"#1 "), out);
        assertTrue(run(h, "scroll 100 100 1", "render").contains("widget Button \"#1 "));
        run(h, "close");
        assertNull(h.mc.f_91080_);
        h.close();
    }

    @Test
    void keyNamesAndNumberFormat() throws Exception {
        assertEquals("Plain (no extra reduction)", SimScreen.pretty(""));
        // Species joined by / and the fruit and flag parts after | each become a readable word,
        // joined with ·.
        assertEquals("Human · Fishman · Gomu · Armament",
                SimScreen.pretty("ns:human/ns:fishman|fruit=ns:gomu_gomu_no_mi|hardening=true"));
        assertEquals("Mink · Inu Kyubi · Full Body", SimScreen.pretty("ns:mink|fruit=ns:inu_inu_kyubi_no_mi|fullbody=true"));
        assertEquals("Full Body", SimScreen.pretty("full_body"));
        // num rounds to one decimal and drops a trailing .0: 10.02 and 9.96 give 10, 12.34 gives
        // 12.3, and -0.04 gives 0 rather than -0.
        assertEquals("10", num(10.02));
        assertEquals("10", num(9.96));
        assertEquals("12.3", num(12.34));
        assertEquals("0", num(-0.04));
        assertEquals("25295.4", num(25295.37));
    }
}
