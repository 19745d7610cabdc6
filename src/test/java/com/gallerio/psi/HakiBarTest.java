package com.gallerio.psi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** HakiBarColorMixin recolours HakiBar's fill and draws it at HakiDisplay's smoothed width. */
class HakiBarTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** The fill's width and colour from one `render`. */
    private String fill(Host host) {
        out.reset();
        host.run("render");
        return out.toString().lines().filter(l -> l.contains("haki_bar_fill")).findFirst().orElseThrow()
                .replaceAll(".*size (\\d+)x5 colour (#\\w+)", "$1 $2");
    }

    @Test
    void fillIsRecolouredAtThresholdsAndSmoothed(@TempDir Path run) {
        Host host = new Host(run, new PrintStream(out, true));
        host.run("set Player1 overuse 1300");
        host.run("tick"); // 701 of 2000 left (35%): a big change, snapped; 114 x 0.3505 = 39.96
        assertEquals("40 #FFD23F", fill(host));
        host.run("set Player1 overuse 1400");
        // 601 then 602 left (30.1%): a 5% change eases; at partial tick 0 the bar shows the first eased value, 687.7 of
        // 2000, while HakiBar's own width is 34.
        host.run("tick 2");
        assertEquals("39 #FFD23F", fill(host));
        PsiConfig.YELLOW_AT.set(30);
        assertEquals("39 #8C40D9", fill(host)); // above both thresholds: HakiBar's own colour
        PsiConfig.RED_AT.set(31);
        assertEquals("39 #E0302B", fill(host)); // 30.1% counts as 31
        PsiConfig.SMOOTH_METER.set(false);
        assertEquals("34 #E0302B", fill(host)); // only recoloured
        PsiConfig.DYNAMIC_COLORS.set(false);
        assertEquals("34 #8C40D9", fill(host)); // untouched
        PsiConfig.YELLOW_AT.set(50); PsiConfig.RED_AT.set(20); PsiConfig.SMOOTH_METER.set(true); PsiConfig.DYNAMIC_COLORS.set(true);

        // A blocked hit takes the last 50 Haki; exhaustion keeps the bar empty.
        for (String line : new String[] {"set Player1 overuse 1900", "key guard down", "tick 10", "hit Player2 Player1 iron_fist 10", "tick"})
            host.run(line);
        assertEquals("0 #6B0A0A", fill(host));
        host.close();
    }

    @Test
    void rgbParsesHexOrFallsBack() {
        var v = PsiConfig.EMPTY;
        String[] in = {"#FFD23F", " 00ff00 ", "7F123456", "FF000000", "red", ""};
        int[] want = {0xFFD23F, 0x00FF00, 0x123456, 1, 1, 1};
        for (int i = 0; i < in.length; i++) {
            v.set(in[i]);
            assertEquals(want[i], PsiConfig.rgb(v, 1), in[i]);
        }
        v.set("#6B0A0A");
    }
}
