package com.gallerio.psi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Haki timer under HakiBar's overuse text, in combat mode. */
class HakiTimerTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** The timer lines one `render` draws, as "text at x,y colour". */
    private List<String> timer(Host host) {
        out.reset();
        host.run("render");
        return out.toString().lines().filter(l -> l.contains("\"~"))
                .map(l -> l.replaceAll(" *text \"(.*)\" at (\\d+,\\d+) size \\S+ colour #..(\\w+)", "$1 at $2 $3")).toList();
    }

    @Test
    void timerCountsDownDrainAndRegen(@TempDir Path run) {
        Host host = new Host(run, new PrintStream(out, true));
        host.run("set Player1 overuse 1000");
        host.run("tick 80");
        assertEquals(List.of(), timer(host)); // not in combat mode
        host.run("set Player1 combat true");
        // 920 overuse: 920 missing at 20 per second, 10 below HakiBar's "920 / 2000" at 10,18.
        assertEquals(List.of("~Full in: 46.0s at 10,28 FFFFFF"), timer(host));
        PsiConfig.DECIMALS.set(0);
        PsiConfig.TEXT_OFFSET_Y.set(-12);
        assertEquals(List.of("~Full in: 46s at 10,6 FFFFFF"), timer(host));
        PsiConfig.DECIMALS.set(1);
        PsiConfig.TEXT_OFFSET_Y.set(10);
        PsiConfig.REGEN_TIMER.set(false);
        assertEquals(List.of(), timer(host));
        PsiConfig.REGEN_TIMER.set(true);

        host.run("key guard down");
        host.run("tick 30");
        assertEquals(List.of(), timer(host)); // the guard restarted the trend: under 60 ticks of samples, no rate
        host.run("tick 40");
        // Guard upkeep (100 each second) against 20/s recovery: 790 left; the 60-tick fit gives -70.96/s, 796.9 projected.
        assertEquals(List.of("~Remaining: 11.2s at 10,28 FFD23F"), timer(host));
        PsiConfig.DRAIN_TIMER.set(false);
        assertEquals(List.of(), timer(host));
        PsiConfig.DRAIN_TIMER.set(true);

        host.run("key guard up");
        host.run("set Player1 overuse 0");
        host.run("tick 80");
        assertEquals(List.of(), timer(host)); // full bar
        host.close();
    }
}
