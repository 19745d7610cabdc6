/*
 * Drives the example host through the combat settings screen, first opened by the /psicombat
 * command and then by the button on the stats screen. Each switch click must show up at once in
 * the client TOML file under the run folder and in the matching PsiConfig value. Text printed into
 * the buffer shows how the button labels and positions render. Navigation checks use assertSame,
 * so going back must return to the same screen instance, not a rebuilt one.
 */
package com.gallerio.psi.combat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gallerio.psi.PsiConfig;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.controls.KeyBindsScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.pixelatedw.mineminenomi.ui.screens.PlayerStatsScreen;

/** Combat Settings from /psicombat and from the button on MMnM's stats screen. */
class CombatScreenTest {
    @Test
    void combatSettingsFromCommandAndStatsScreen(@TempDir Path run) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Everything the host prints, including the render dump, goes into buf so it can be
        // searched.
        Host h = new Host(run, new PrintStream(buf, true));
        Path file = run.resolve("config/northwinds-small-improvements-client.toml");
        h.run("/psicombat");
        assertInstanceOf(CombatScreen.class, h.mc.f_91080_);
        // Each pair is a button label to click and the TOML key that must then read false.
        for (String[] s : new String[][] {{"HUD", "showCombatHud"}, {"Smooth", "smoothMeter"}, {"Guard visuals", "enabled"}}) {
            h.run("click " + s[0]); // each switch is written to the file at once
            // The leading dot makes the match require the key to be the tail of a dotted name.
            assertTrue(Files.readString(file).contains("." + s[1] + " = false"), s[0]);
        }
        assertFalse(PsiConfig.COMBAT_HUD.get() || PsiConfig.SMOOTH_METER.get() || PsiConfig.GUARD_VISUALS.get());
        // Reset so the render check sees only this render's output.
        buf.reset();
        h.run("render");
        assertTrue(buf.toString().contains("widget Button \"HUD: OFF\""), buf.toString());
        // A second click flips the HUD switch back, and that is written straight away too.
        h.run("click HUD");
        assertTrue(Files.readString(file).contains("showCombatHud = true"));

        // Kept so that returning from the key bindings screen can be checked against this exact
        // instance.
        Screen settings = h.mc.f_91080_;
        h.run("click Key bindings");
        assertInstanceOf(KeyBindsScreen.class, h.mc.f_91080_);
        h.run("click Done");
        assertSame(settings, h.mc.f_91080_);
        h.run("click Back");
        // Back from a settings screen that was opened by command leaves no screen open.
        assertNull(h.mc.f_91080_);

        h.run("stats");
        Screen stats = h.mc.f_91080_;
        assertInstanceOf(PlayerStatsScreen.class, stats);
        buf.reset();
        h.run("render");
        // Both the label and the exact place and size, 8,80 and 130x20, are checked.
        assertTrue(buf.toString().contains("widget Button \"Combat Settings\" at 8,80 130x20"), buf.toString());
        h.run("click Combat Settings");
        assertInstanceOf(CombatScreen.class, h.mc.f_91080_);
        h.run("click Back");
        // Back returns to the stats screen it came from, so the button's screen remembers its
        // parent.
        assertSame(stats, h.mc.f_91080_);
        // After the round trip, the stats screen's m_6702_() list must still hold exactly 4
        // entries.
        assertEquals(4, stats.m_6702_().size());
        h.close();
    }
}
