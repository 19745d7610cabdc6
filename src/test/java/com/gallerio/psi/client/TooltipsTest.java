/*
 * Checks the extra tooltip line that describe prints for an ability. Before the client has the
 * table, only the echoed command appears. After the next tick the iron_fist line shows its listed
 * and real damage, plus a per-hit figure from Calc.run with the player's live stats. iron_body
 * prints nothing extra.
 */
package com.gallerio.psi.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gallerio.psi.PsiNet;
import com.gallerio.psi.data.DamageData;
import com.gallerio.psi.data.Recorder;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The extra description line appears once the table asked for 100 ticks after joining has arrived. */
class TooltipsTest {
    @Test
    void descriptionLineFromTheTableAndLiveStats(@TempDir Path run) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        Host h = new Host(run, new PrintStream(buf, true, StandardCharsets.UTF_8));
        h.run("hit Player1 Player2 iron_fist 10");
        h.run("tick 99");
        buf.reset();
        h.run("describe iron_fist");
        // After 99 ticks the table has not arrived, so only the echo is printed.
        assertEquals("> describe iron_fist", buf.toString(StandardCharsets.UTF_8).trim());

        h.run("tick");
        h.run("set Player1 hardening true");
        h.run("set Player1 doriki 8000");
        h.run("set Player1 punch 2");
        buf.reset();
        h.run("describe iron_fist");
        h.run("describe iron_body");
        DamageData d = PsiNet.clientData;
        Calc.Attacker at = new Calc.Attacker();
        // Rebuilds the player's live values, doriki 8000, punch 2 and Haki exp 50, with the
        // player's attacker key, and no defender.
        at.doriki = 8000; at.hakiExp = 50; at.punch = 2; at.key = Recorder.attackerKey(h.mc.f_91074_);
        Calc.Result r = Calc.run(d, d.abilities.get("example:iron_fist"), at, new Calc.Defender());
        // 10.0 listed against 4.0 real is the x0.4 ratio shown in the line.
        assertEquals(String.join(System.lineSeparator(), "> describe iron_fist",
                String.format(Locale.ROOT, "  Listed 10.0 -> real hit 4.0 (x0.4) | You now: ~%.1f per hit vs no armor", r.perHit()),
                "> describe iron_body"), buf.toString(StandardCharsets.UTF_8).trim());
        h.close();
    }
}
