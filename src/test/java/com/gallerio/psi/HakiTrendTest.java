package com.gallerio.psi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/** The rules under the Haki timer (HakiTrend) and the smoothed meter (HakiDisplay). */
class HakiTrendTest {
    /** 1000 of 2000 draining 2 per tick over ticks 0..80 (840 left). */
    private static HakiTrend drain() {
        HakiTrend t = new HakiTrend();
        for (int i = 0; i <= 80; i++) t.sample(i, 1000 - 2 * i, 2000, "");
        return t;
    }

    @Test
    void trendFitsRateOverItsWindow() {
        HakiTrend t = new HakiTrend();
        for (int i = 0; i <= 60; i++) {
            t.sample(i, 1000 - 2 * i, 2000, "");
            if (i == 59) assertEquals(0, t.rate(i)); // under 60 ticks of samples
        }
        assertEquals(-40, t.rate(60), 1e-9); // 2 per tick = 40 per second
        for (int i = 61; i <= 80; i++) t.sample(i, 880, 2000, "");
        // The refit at tick 80 (-33.61 over the bent line) is blended 30% into the old -40.
        assertEquals(-38.084, t.rate(80), 1e-3);
        assertEquals(-38.084, t.rate(220), 1e-3);
        assertEquals(0, t.rate(221)); // unchanged for over 160 ticks: flat

        t = drain();
        assertEquals(820, t.displayRemaining(90), 1e-9); // the last 20 ticks' samples projected to tick 90
        t.sample(81, 360, 2000, ""); // a jump of 480, under max(500, 15%): kept
        assertEquals(-40, t.rate(81), 1e-9);
        t = drain();
        t.sample(81, 838, 2090, ""); // capacity up 4.5%: history rescaled
        assertEquals(-41.8, t.rate(81), 1e-9);
    }

    @Test
    void trendRestartsOnDiscontinuities() {
        for (Consumer<HakiTrend> restart : List.<Consumer<HakiTrend>>of(
                t -> t.sample(70, 838, 2000, ""),       // time went back
                t -> t.sample(81, 838, 2120, ""),       // capacity moved 6%
                t -> t.sample(81, 838, 2000, "|guard"), // activity changed
                t -> t.sample(81, 300, 2000, ""))) {    // a jump over 500
            HakiTrend t = drain();
            restart.accept(t);
            assertEquals(0, t.rate(81));
        }
        HakiTrend t = drain();
        for (int i = 281; i <= 341; i++) t.sample(i, 557 + i, 2000, ""); // after a gap over 200 ticks: +1 per tick
        assertEquals(20, t.rate(341), 1e-9); // fitted afresh, not blended with the old -40
    }

    @Test
    void displaySnapsBigChangesAndEasesSmallOnes() {
        HakiDisplay d = new HakiDisplay();
        assertEquals(-1, d.fraction(0));
        d.sample(0, 1000, 2000, 0.35); // first sample: snapped
        assertEquals(0.5, d.fraction(1));
        d.sample(1, 900, 2000, 0.35); // 5% of the bar: eased with a 7-tick time constant
        double eased = 1000 - 100 * (1 - Math.exp(-1 / 7.0));
        assertEquals(0.5, d.fraction(0), 1e-9);
        assertEquals((1000 + eased) / 4000, d.fraction(0.5f), 1e-9);
        assertEquals(eased / 2000, d.fraction(3), 1e-9); // partial tick clamped to 1
        d.sample(2, 700, 2000, 0.35); // over 8%: snapped
        assertEquals(0.35, d.fraction(0), 1e-9);
        d.sample(3, 150, 2000, 0.35);
        d.sample(4, 0, 2000, 0.35); // empty snaps, though only 150 away
        assertEquals(0, d.fraction(0));
        d.sample(5, 100, 2000, 0.01); // time constant floored at 0.05 s = 1 tick
        assertEquals(100 * (1 - Math.exp(-1)) / 2000, d.fraction(1), 1e-9);
        d.sample(300, 50, 2000, 0.35); // a gap over 200 ticks: snapped
        assertEquals(0.025, d.fraction(0), 1e-9);
        d.sample(301, 50, 2080, 0.35); // capacity up 4%: 50 rescaled to 52, then eased toward 50
        assertEquals((52 - 2 * (1 - Math.exp(-1 / 7.0))) / 2080, d.fraction(1), 1e-9);
        d.sample(302, 50, 2300, 0.35); // capacity up 10.6%: snapped
        assertEquals(50 / 2300.0, d.fraction(0), 1e-9);
    }
}
