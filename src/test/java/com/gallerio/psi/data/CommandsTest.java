/*
 * Runs each /psi subcommand through a HostRun on a temporary run folder, mixing commands with
 * scripted hits, ticks and stat changes. Results are read both from the printed text and from
 * Recorder's static state: data, session and passive. Because that state outlives a test, tests
 * that turn passive learning off restore it in a finally block. The static cancel listener is
 * registered on the Forge event bus by calcErrorBranches. While cancelDamage is set, it cancels
 * damage to FakePlayer entities, which drives the calculator into its fully blocked branch.
 */
package com.gallerio.psi.data;

import static com.gallerio.psi.data.HostRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /psi commands as Player1 types them into the host. Only the checks test makes player-versus-player hits. */
public class CommandsTest {
    @Test
    void recordLocksTheSessionIn(@TempDir Path dir) {
        try (HostRun h = new HostRun(dir)) {
            // Stopping with nothing running only reports it, so the next start begins from no
            // session.
            assertTrue(h.run("/psi record stop").contains("No recording running."));
            String out = h.run("/psi record start", "hit Player1 Bandit iron_fist 10", "hit Player1 Bandit blade_rush 5", "/psi record stop");
            assertTrue(out.contains("Recording stopped: 3 entries locked in."), out);
            // Stop clears the session once its entries are folded into the main data.
            assertNull(Recorder.session);
            // Both the move's entry and the mob defender's entry come out marked locked.
            assertTrue(Recorder.data.abilities.get(IRON).locked && Recorder.data.defenders.get(MOB).locked);
            // Stop also writes the data file under the run folder's world/data.
            assertTrue(Files.exists(dir.resolve("world/data/psi_damage.json")));
        }
    }

    @Test
    void passiveOffStopsLearning(@TempDir Path dir) {
        try (HostRun h = new HostRun(dir)) {
            // With passive learning off, a hit outside a session leaves the main abilities empty.
            assertTrue(h.run("/psi passive off", "hit Player1 Bandit iron_fist 5").contains("Passive learning off."));
            assertTrue(Recorder.data.abilities.isEmpty());
            assertTrue(h.run("/psi passive on", "hit Player1 Bandit iron_fist 5").contains("Passive learning on."));
            // Turned back on, the very next hit is counted once.
            assertEquals(1, Recorder.data.abilities.get(IRON).hits);
        } finally {
            // Recorder.passive is static, so it is restored even on failure to keep later tests
            // learning.
            Recorder.passive = true;
        }
    }

    @Test
    void resetForgetsAKey(@TempDir Path dir) {
        try (HostRun h = new HostRun(dir)) {
            // Hits go both ways: Player1 strikes the Bandit with iron_fist, and the Bandit strikes
            // Player1 with blade_rush.
            h.run("hit Player1 Bandit iron_fist 5", "hit Bandit Player1 blade_rush 5");
            assertTrue(h.run("/psi reset example:iron_fist").contains("Forgot example:iron_fist"));
            // Resetting "mob" removes the mob attacker entry and leaves only Player1's build among
            // the attackers.
            assertTrue(h.run("/psi reset mob").contains("Forgot mob"));
            assertEquals(Set.of(BLADE), Recorder.data.abilities.keySet());
            assertEquals(Set.of("example:human|none|fruitless"), Recorder.data.attackers.keySet());
            // An unknown key is reported in text rather than failing the command.
            assertTrue(h.run("/psi reset example:nothing").contains("Nothing called example:nothing"));
        }
    }

    @Test
    void coverageListsWhatWasLearned(@TempDir Path dir) {
        try (HostRun h = new HostRun(dir)) {
            h.run("hit Player1 Bandit iron_fist 5", "hit Bandit Player1 blade_rush 5");
            // Each side's listed 5.0 is predicted as 2.0, that is 40%; 5 dealt over 2.0 predicted
            // gives the x2.50 factor. Blade Rush is printed before Iron Fist even though it was
            // hit second.
            String all = h.run("/psi coverage");
            assertTrue(all.contains("Learned: {abilities=2, defender states=2, attacker builds=2, typical miss=0% over 0 checked hits}\n"
                    + "Blade Rush: listed 5.0 (real hit 2.0), 1 hits, ~1.0 hits/use\nIron Fist: listed 5.0 (real hit 2.0), 1 hits, ~1.0 hits/use\n"
                    + "Defender " + HUMAN + ": takes x2.50, toughness 0.0 (1 hits)\nDefender " + MOB + ": takes x2.50"), all);
            String blade = h.run("/psi coverage blade");
            assertTrue(blade.contains("Blade Rush") && !blade.contains("Iron Fist") && !blade.contains("Defender"), blade);
            // The filter ignores case: "MOB" finds the defender key that begins with "mob".
            String mob = h.run("/psi coverage MOB");
            assertTrue(mob.contains("Defender " + MOB) && !mob.contains("Defender example") && !mob.contains("Rush"), mob);
        }
    }

    @Test
    void checksCompareTheCalculatorWithRealPvpHits(@TempDir Path dir) {
        try (HostRun h = new HostRun(dir)) {
            // the calculator replays the most seen listed amount: 10 matches; then 10 (first of a tie) against 12 misses
            h.run("hit Player1 Player2 iron_fist 10", "hit Player2 Player1 iron_fist 12");
            String out = h.run("/psi checks");
            // The second hit's prediction of 10 against a real 12 misses by 2/12, about 17%.
            // Averaged with the first hit's 0%, that gives 8%, and 1 match out of 2 gives 50%.
            assertTrue(out.contains("Calculator vs real PvP hits: 2 checked, 1 matched within 2% (50%).\nIron Fist: 1/2 matched, avg miss 8%"), out);
        }
    }

    @Test
    void calcReplaysARecordedMove(@TempDir Path dir) {
        try (HostRun h = new HostRun(dir)) {
            // The two iron_fist hits, 5 ticks apart, count as one use of 2 hits, which the "all 2
            // hits" figure relies on.
            h.run("hit Player1 Bandit iron_fist 10", "tick 5", "hit Player1 Bandit iron_fist 10", "set Player2 armor 10", "set Player2 toughness 10");
            // "?" lists suggestions, and only the move with recorded hits is offered.
            assertTrue(h.run("/psi calc Player1 Player2 ?").contains("suggestions: example:iron_fist\n"));
            String out = h.run("/psi calc Player1 Player2 example:iron_fist", "/psi calc Player1 Player2 example:blade_rush");
            // MMnM: 40% of 10, less 30% for toughness 10; the game: 10 less armour 10 (x10/20)
            assertTrue(out.contains("Player1 -> Player2, Iron Fist: listed 10.0 -> Mine Mine no Mi + armor 2.8 -> final 5.0 per hit,"
                    + " 10.0 if all 2 hits land. Server add-ons: x1.79."), out);
            // blade_rush has never been hit, so its calc prints no figures, only this note.
            assertTrue(out.contains("No real hit of this move recorded since PSI 1.9.4."), out);
        }
    }

    /**
     * Static, because the listener is static too; it is set only inside calcErrorBranches and
     * cleared in its finally block.
     */
    public static boolean cancelDamage;

    /**
     * With the flag set, the calc that follows prints "fully blocked (0 damage)" instead of a
     * figure.
     */
    @SubscribeEvent
    public static void cancel(LivingDamageEvent e) {
        if (cancelDamage && e.getEntity() instanceof FakePlayer) e.setCanceled(true);
    }

    @Test
    void calcErrorBranches(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("world/data"));
        // A hand-written file: example:gone has a raw amount and a template, while iron_fist has
        // only a raw amount and no template.
        Files.writeString(dir.resolve("world/data/psi_damage.json"), "{\"abilities\": {\"example:gone\": {\"raw\": {\"5.0\": 1},"
                + " \"template\": {\"values\": [{\"amount\": 5}]}}, \"example:iron_fist\": {\"raw\": {\"5.0\": 1}}}}");
        MinecraftForge.EVENT_BUS.register(CommandsTest.class);
        try (HostRun h = new HostRun(dir)) {
            assertTrue(h.run("/psi calc Player1 Player2 example:gone").contains("Unknown move example:gone"));
            assertTrue(h.run("/psi calc Player1 Player2 example:iron_fist").contains("No real hit"));   // no template yet
            // A real hit gives iron_fist a template; Player2 at 0 health is set up for the next
            // calc.
            h.run("hit Player1 Bandit iron_fist 5", "set Player2 health 0");
            // A target at 0 health makes the calc report that it never reached the attack step.
            assertTrue(h.run("/psi calc Player1 Player2 example:iron_fist").contains("(never reached the attack step"));
            h.run("set Player2 health 20");
            cancelDamage = true;
            assertTrue(h.run("/psi calc Player1 Player2 example:iron_fist").contains("Player1 vs Player2: Iron Fist is fully blocked (0 damage)."));
        } finally {
            // Cleared so the registered listener stays inert for any later test.
            cancelDamage = false;
        }
    }
}
