/*
 * Plays scripted fights on the example host and checks what passive learning writes into
 * Recorder.data. A hit taken while guarding is ignored. A use lasts while hits from one attacker
 * fall within 40 ticks, and later periodic damage is credited to that attacker's last move for up
 * to 100 ticks. The table is saved on a timed tick and read back by the next host run. A recording
 * session learns on its own, and its locked entries stay unchanged by passive learning until
 * another session replaces them.
 */
package com.gallerio.psi.data;

import static com.gallerio.psi.data.HostRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Passive learning, and the use, damage-over-time and locking rules it rests on. */
class LearningTest {
    @Test
    void passiveLearningFillsTheTablesAndKeepsThem(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("world/data/psi_damage.json");
        try (HostRun h = new HostRun(dir)) {
            // Player1 enters combat and holds guard, so the Bandit's hit lands on a guarded
            // target.
            h.run("set Player1 combat true", "key guard down", "tick 3", "hit Bandit Player1 iron_fist 5");
            assertTrue(Recorder.data.abilities.isEmpty());   // a guarded hit is not learned
            // After the guard is released, the hits cover player-on-player, player-on-mob and
            // mob-on-player; the last step is periodic damage to Player2 20 ticks later.
            h.run("key guard up", "tick 20", "hit Player1 Player2 iron_fist 10", "hit Player1 Bandit blade_rush 8",
                    "hit Bandit Player1 charged_punch 6", "tick 20", "hurt Player2 f_268493_ 1");
            DamageData d = Recorder.data;
            assertEquals(Set.of(IRON, BLADE, "example:charged_punch"), d.abilities.keySet());
            // HUMAN comes from both players being hit, and MOB from the Bandit.
            assertEquals(Set.of(HUMAN, MOB), d.defenders.keySet());
            assertEquals(Set.of("example:human|none|fruitless", "mob"), d.attackers.keySet());
            DamageData.AbilityStat iron = d.abilities.get(IRON);
            assertEquals(1, iron.uses);
            // The 1 point of periodic damage to Player2 is credited to iron_fist, the last move
            // that hit Player2.
            assertEquals(1.0, iron.dotSum, 1e-6);
            // The template holds the single listed amount of 10.
            assertEquals(10f, iron.template.total());
            // predicted 40% of 10 before armour, 10 dealt; Player1 likewise
            assertEquals(2.5, d.defenders.get(HUMAN).ratio(), 1e-6);
            // Two hits on player defenders: Player2 by Player1, and Player1 by the Bandit.
            assertEquals(2, d.defenders.get(HUMAN).n);
            // Nothing is written before the timed save.
            assertFalse(Files.exists(file));
            h.run("tick 6000");
            assertTrue(Files.readString(file).contains(IRON));
            // This hit comes after the timed save, yet the next run still reads it back.
            h.run("hit Player1 Bandit blade_rush 4");
        }
        // A fresh table ensures the second run's values can only come from loading the file.
        Recorder.data = new DamageData();
        try (HostRun h = new HostRun(dir)) {
            // Raw amounts are kept as strings mapped to how often each was seen.
            assertEquals(Map.of("4.0", 1, "8.0", 1), Recorder.data.abilities.get(BLADE).raw);
            h.run("hit Player1 Bandit blade_rush 4");   // the new server's clock starts a new use
            assertEquals(3, Recorder.data.abilities.get(BLADE).uses);
        }
    }

    @Test
    void usesAndDamageOverTimeFollowTheirWindows(@TempDir Path dir) {
        try (HostRun h = new HostRun(dir)) {
            h.run("hit Player1 Bandit iron_fist 2", "tick 40", "hit Player1 Bandit iron_fist 2", // 40 apart: one use
                    "tick 41", "hit Player1 Bandit iron_fist 2",                                 // 41 apart: a new use
                    "hit Player2 Bandit iron_fist 2",                                            // another attacker's use
                    "tick 10", "hurt Bandit f_268515_ 2",   // periodic, 10 ticks after the last hit
                    "tick 10", "hurt Bandit f_999 3",       // not a periodic type
                    "tick 80", "hurt Bandit f_268444_ 1",   // 100 ticks after: still credited
                    "tick 10", "hurt Bandit f_268530_ 4");  // 110 ticks after: too late
            DamageData.AbilityStat a = Recorder.data.abilities.get(IRON);
            // 4 hits: three by Player1 and one by Player2. Each attacker tracks its uses
            // separately, giving 2 + 1 = 3 uses.
            assertEquals(4, a.hits);
            assertEquals(3, a.uses);
            // 2 + 1 = 3; the damage of a non-periodic type and the damage at 110 ticks are both
            // left out.
            assertEquals(3.0, a.dotSum, 1e-6);
        }
    }

    @Test
    void sessionsLearnAloneAndLockedEntriesStayPut(@TempDir Path dir) {
        try (HostRun h = new HostRun(dir)) {
            // With passive learning off and a session running, the hit reaches only the session.
            h.run("/psi passive off", "/psi record start", "hit Player1 Bandit iron_fist 4");
            assertTrue(Recorder.data.abilities.isEmpty());
            assertEquals(1, Recorder.session.abilities.get(IRON).uses);
            h.run("/psi record stop", "/psi passive on", "tick 50", "hit Player1 Bandit iron_fist 6");
            DamageData.AbilityStat a = Recorder.data.abilities.get(IRON);
            assertTrue(a.locked);
            // The passive hit of 6, after the stop, changed neither the locked amounts nor the use
            // count.
            assertEquals(Map.of("4.0", 1), a.raw);
            assertEquals(1, a.uses);
            // The defender and attacker entries stay at one hit too, so locking covers them as
            // well.
            assertEquals(1, Recorder.data.defenders.get(MOB).n);
            assertEquals(1, Recorder.data.attackers.get("example:human|none|fruitless").n);
            // a new session learns the move from scratch and its stop replaces the locked entry
            h.run("/psi record start", "hit Player1 Bandit iron_fist 8", "/psi record stop");
            // Only the new session's amount remains; the old 4.0 is gone, not merged.
            assertEquals(Map.of("8.0", 1), Recorder.data.abilities.get(IRON).raw);
        } finally {
            // Restores the static switch that this test turned off.
            Recorder.passive = true;
        }
    }
}
