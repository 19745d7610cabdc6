/*
 * Runs Haki Guard end to end in the example host. It covers raising and holding the guard key and
 * what blocked, perfect and unguarded hits cost in overuse and health. It also covers how the
 * guard breaks and recovers, and what refuses or ends it. The HUD test reads text and fills from
 * the render output, and the visuals test counts quads per guard texture after each event. Each
 * test gets a fresh host over a folder that already holds the server config, with the static guard
 * key released first.
 */
package com.gallerio.psi.combat;

import static java.util.stream.Collectors.joining;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gallerio.psi.combat.client.CombatClient;
import com.gallerio.psi.data.HostRun;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiCapability;

/** Haki Guard, its HUD and its visuals typed into the example host. The server config file of every run sets reduction 0.6 and a raise
 * minimum of 80 (the first host of this JVM reads it): the other values are the defaults. */
class GuardTest {
    static HostRun host(Path dir) throws IOException {
        CombatClient.GUARD.setDown(false); // the key is static: an earlier test may have left it held
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/northwinds-small-improvements-server.toml"),
                "hakiGuard.damageReduction = 0.6\nhakiGuard.raiseCostMinimum = 80.0\n");
        return new HostRun(dir);
    }

    /**
     * Guard costs and upkeep show up in this overuse value.
     */
    static int overuse(ServerPlayer p) { return HakiCapability.get(p).get().getHakiOveruse(); }

    /** The guard visuals' quads per texture, from the host's render line. */
    static String quads(HostRun r) {
        return r.run("render").lines().filter(l -> l.startsWith("  quads"))
                .map(l -> l.replaceAll(".*guard/(\\w+)\\.png: ", "$1=")).collect(joining(" "));
    }

    @Test
    void hakiGuard(@TempDir Path dir) throws IOException {
        HostRun r = host(dir);
        ServerPlayer p1 = r.host.player1, p2 = r.host.player2;
        // Sprint is set before raising so the raise can be seen to stop it.
        r.run("tick 20", "set Player1 sprint true", "key guard down", "tick");
        assertTrue(CombatRuntime.guarding(p1));
        assertEquals(80, overuse(p1)); // the file's minimum, above 2% of 2000
        // While guarding the attribute f_22279_ is 0.05; it returns to 0.1 once the guard ends.
        assertEquals(0.05, p1.m_21133_(Attributes.f_22279_), 1e-9);
        assertFalse(p1.isSprinting());

        String out = r.run("hit Player2 Player1 iron_fist 10"); // perfect: fresh raise, inside 5 ticks
        // A perfect guard stops all 10: health stays at 20 and overuse stays at the 80 of the
        // raise.
        assertEquals(20, p1.m_21223_());
        assertTrue(out.contains("knockback Player1 cancelled") && out.contains("PERFECT GUARD"), out);
        assertTrue(p2.m_21023_(MobEffects.f_19597_) && p2.m_21023_(MobEffects.f_19613_));
        assertEquals(80, overuse(p1));

        r.run("tick 20"); // 20 recovered, one upkeep of 100
        // 80 + 100 upkeep − 20 recovered = 160.
        assertEquals(160, overuse(p1));
        out = r.run("hit Player2 Player1 iron_fist 10"); // 60% of 10 blocked for max(25, 40) + 6 x 8
        // 4 of the 10 get through, 20 to 16, and overuse rises by 40 + 48 = 88 to 248.
        assertEquals(16, p1.m_21223_());
        assertEquals(248, overuse(p1));
        assertTrue(out.contains("knockback Player1 0.12"), out);
        out = r.run("tick", "hit Bandit Player1 iron_fist 10", "/psi coverage"); // from behind: in full
        // The Bandit's hit counts in full, 16 to 6, with the larger knockback.
        assertEquals(6, p1.m_21223_());
        assertTrue(out.contains("knockback Player1 0.40") && out.contains("abilities=0"), out);

        r.run("key guard up", "tick");
        assertFalse(CombatRuntime.guarding(p1));
        assertEquals(0.1, p1.m_21133_(Attributes.f_22279_), 1e-9);

        // Near the 2000 used for the 2% figure, one upkeep of 100 can no longer be paid and the
        // guard breaks.
        out = r.run("key guard down", "tick", "set Player1 overuse 1990", "tick 20");
        assertTrue(out.contains("Haki Guard broken! Release your guard key and recover."), out);
        assertFalse(CombatRuntime.guarding(p1));
        // Raising again straight away is refused while the break recovery runs.
        assertTrue(r.run("key guard up", "tick", "key guard down", "tick").contains("Guard broken: recover for"));

        r.run("set Player1 overuse 0", "tick 60", "key guard up", "tick", "key guard down", "tick");
        // With overuse reset and 60 ticks waited, a new raise holds again.
        assertTrue(CombatRuntime.guarding(p1));
        r.run("attack Player1 Player2");
        // Attacking ends the guard.
        assertFalse(CombatRuntime.guarding(p1));
        r.run("key guard up", "tick 10", "key guard down", "tick");
        out = r.run("use Player1 iron_fist");
        // With NO_ABILITIES on, the ability is refused and the guard stays up.
        assertTrue(out.contains("can't use Iron Fist") && out.contains("You can't use abilities while guarding."), out);
        assertTrue(CombatRuntime.guarding(p1));
        CombatConfig.NO_ABILITIES.set(false);
        assertTrue(r.run("use Player1 blade_rush").contains("uses Blade Rush"));
        // Restored because the config value is static and later tests expect the default.
        CombatConfig.NO_ABILITIES.set(true);
        // With the option off, the ability went through and ended the guard.
        assertFalse(CombatRuntime.guarding(p1));

        out = r.run("set Player1 exp 5", "key guard up", "tick 10", "key guard down", "tick");
        // Haki exp 5 is too little, so the raise is refused with this message.
        assertTrue(out.contains("Learn basic Armament Haki before using Haki Guard."), out);

        r.run("set Player1 exp 50", "key guard up", "tick", "key guard down", "tick", "key guard down Player2", "tick");
        assertTrue(CombatRuntime.guarding(p1) && CombatRuntime.guarding(p2));
        r.run("hit Bandit Player1 iron_fist 30");
        // A 30 damage Bandit hit ends Player1's guard and restores the attribute.
        assertFalse(CombatRuntime.guarding(p1));
        assertEquals(0.1, p1.m_21133_(Attributes.f_22279_), 1e-9);
        r.host.server.logout(p2);
        // Logging Player2 out ends his guard and resets the attribute as well.
        assertFalse(CombatRuntime.guarding(p2));
        assertEquals(0.1, p2.m_21133_(Attributes.f_22279_), 1e-9);
        r.close();
    }

    @Test
    void hud(@TempDir Path dir) throws IOException {
        HostRun r = host(dir);
        String out = r.run("tick 20", "key guard down", "tick 2", "render");
        // GUARD 60% shows the configured reduction.
        assertTrue(out.contains("\"GUARD 60%\"") && out.contains("fov modifier 1.0000"), out);
        assertTrue(out.contains("arms Player1: BLOCK/BLOCK, speed 0.050") && out.contains("arms Player2: EMPTY/EMPTY"), out);
        assertTrue(out.contains("hand: offset (0.000, -0.050, -0.120) rotation x -22.0 y 0.0 z 0.0"), out);
        assertTrue(r.run("hit Player2 Player1 iron_fist 10", "render").contains("\"PERFECT GUARD\""));

        out = r.run("tick 20", "hit Player2 Player1 iron_fist 10", "tick", "set Bandit pos -3 64 0",
                "hit Bandit Player1 iron_fist 2", "set Player1 pos 0 64 0", "render");
        // The later hit shows BLOCKED instead of PERFECT GUARD, and the HUD draws 4 fills.
        assertTrue(out.contains("\"BLOCKED\"") && out.contains("(4 fills)"), out);
        // The raw gui description gives fill positions, which the render output only counts.
        String fills = r.host.mc.gameRenderer.render(0).gui().describe();
        assertTrue(fills.contains("fill at 239,74 size 2x8"), fills); // Player2 ahead: above the crosshair
        assertTrue(fills.contains("fill at 293,134 size 8x2"), fills); // the Bandit on his right (-x): to the right

        out = r.run("key guard down Player2", "tick", "set Player1 overuse 1990", "tick 20", "render");
        // Player1 is broken with 3 seconds of recovery shown and lowered arms, while Player2 keeps
        // blocking.
        assertTrue(out.contains("\"GUARD BROKEN  3s\"") && out.contains("arms Player2: BLOCK/BLOCK"), out);
        assertTrue(out.contains("arms Player1: EMPTY/EMPTY"), out);
        r.close();
    }

    @Test
    void guardVisuals(@TempDir Path dir) throws IOException {
        HostRun r = host(dir);
        String gauntlets = "armament_plate=108 impact_slash=2 ink_wisp=8";
        r.run("tick 20", "key guard down", "tick");
        // A fresh raise draws plate, slash and wisp quads.
        assertEquals(gauntlets, quads(r));
        r.run("hit Player2 Player1 iron_fist 10", "tick");
        // The perfect guard adds a star and more slash and wisp quads than the ordinary block 20
        // ticks later.
        assertEquals("armament_plate=108 impact_slash=14 impact_star=1 ink_wisp=18", quads(r));
        r.run("tick 20", "hit Player2 Player1 iron_fist 10", "tick");
        assertEquals("armament_plate=108 impact_slash=8 impact_star=1 ink_wisp=14", quads(r));
        r.run("set Player1 overuse 1990", "tick 20");
        // A broken guard draws only cracked and wisp quads.
        assertEquals("cracked_haki=60 ink_wisp=10", quads(r));

        r.run("key guard up", "set Player1 overuse 0", "tick 20", "key guard down Player2", "tick");
        // Player2's guard and blocks draw the same counts as Player1's did.
        assertEquals(gauntlets, quads(r));
        r.run("hit Player1 Player2 iron_fist 10", "tick");
        assertEquals("armament_plate=108 impact_slash=14 impact_star=1 ink_wisp=18", quads(r));
        r.run("tick 20", "hit Player1 Player2 iron_fist 10", "tick");
        assertEquals("armament_plate=108 impact_slash=8 impact_star=1 ink_wisp=14", quads(r));
        r.run("key guard up", "tick 60", "key guard down", "tick 2");
        // Both players guarding doubles the plates to 216.
        assertEquals("armament_plate=216 impact_slash=4 ink_wisp=16", quads(r)); // both guarding
        r.run("set Player2 overuse 1990", "tick 20");
        // One guard broken while the other holds leaves one set of plates next to the cracked
        // quads.
        assertEquals("armament_plate=108 cracked_haki=60 impact_slash=2 ink_wisp=18", quads(r));
        r.close();
    }
}
