/*
 * Checks DamageData's arithmetic directly, with no host involved. Defender ratios are shrunk
 * toward a bucket pooled over every fruit, and that bucket stays cached until invalidate() is
 * called. Residual means fall back to 1.0 with no data, and the typical miss moves from one
 * counter pair to the other after 200 hits. Saving and loading must keep the tie-break order, and
 * an unreadable file must load as empty data.
 */
package com.gallerio.psi.data;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of DamageData: shrunk ratios, fruit buckets, the typical miss, and the file. */
class DamageDataTest {
    /**
     * Builds a Group with its count and ratio sum set directly, skipping any learning.
     */
    private static DamageData.Group group(long n, double ratioSum) {
        DamageData.Group g = new DamageData.Group();
        g.n = n; g.ratioSum = ratioSum;
        return g;
    }

    @Test
    void defenderRatiosShrinkTowardTheirFruitBucket() {
        DamageData d = new DamageData();
        d.defenders.put("h|fruit=m:x|hardening=false", group(10, 20));
        d.defenders.put("h|fruit=m:y|hardening=false", group(20, 25));
        // bucket h|fruit=*: (45 + 30) / (30 + 30) = 1.25; key x: (20 + 30 x 1.25) / (10 + 30)
        assertEquals(1.4375, d.defRatio("h|fruit=m:x|hardening=false"), 1e-9);
        // m:z has no entry of its own, so it gets the bucket value 1.25 unchanged.
        assertEquals(1.25, d.defRatio("h|fruit=m:z|hardening=false"), 1e-9);
        // A key with no fruit= part has no bucket and falls back to 1.0, and so does null.
        assertEquals(1.0, d.defRatio("h|hardening=false"), 1e-9);
        assertEquals(1.0, d.defRatio(null), 1e-9);
        d.defenders.put("h|fruit=m:z|hardening=false", group(30, 90));
        // The bucket is still the cached 1.25, so (90 + 30 x 1.25) / (30 + 30) = 127.5 / 60.
        assertEquals(127.5 / 60, d.defRatio("h|fruit=m:z|hardening=false"), 1e-9);   // cached bucket
        d.invalidate();
        // Recomputed over all three keys: (135 + 30) / (60 + 30) = 165 / 90 for the bucket, then z
        // is shrunk toward that.
        assertEquals((90 + 30 * 165.0 / 90) / 60, d.defRatio("h|fruit=m:z|hardening=false"), 1e-9);
        DamageData.AbilityStat a = new DamageData.AbilityStat();
        a.residSum = 50; a.residN = 20;
        // The raw mean 50 / 20 = 2.5 is pulled toward 1.0 and comes out at 1.75.
        assertEquals(1.75, a.resid(), 1e-9);
        assertEquals(1.0, new DamageData.Group().resid(), 1e-9);
    }

    @Test
    void typicalMissSwitchesToTheFullFigureAfter200Hits() {
        DamageData d = new DamageData();
        // With no checked hits, the summary reads 0% over 0.
        assertEquals("0% over 0 checked hits", d.summary().get("typical miss"));
        d.errorSum = 30; d.errorN = 100; d.errorSum2 = 100; d.errorN2 = 200;
        // Up to 200 hits in the second pair, the first pair is used: 30 / 100 = 0.3 over 100 hits.
        assertEquals(0.3, d.typicalMiss(), 1e-9);
        assertEquals(100, d.checkedHits());
        d.errorN2 = 201;
        // At 201 the second pair takes over: 100 / 201 ≈ 0.4975, printed as 50%.
        assertEquals("50% over 201 checked hits", d.summary().get("typical miss"));
    }

    @Test
    void aLoadedTableKeepsItsKeyOrder(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("data/psi_damage.json");
        DamageData d = new DamageData();
        DamageData.AbilityStat a = new DamageData.AbilityStat();
        a.raw.put("8.0", 1);
        d.abilities.put("m:b", a);
        d.save(file);
        DamageData back = DamageData.load(file);
        back.abilities.put("m:a", new DamageData.AbilityStat());
        // m:a is added after the load, and m:b gets a second listed amount that ties "8.0" at one
        // hit each.
        back.abilities.get("m:b").raw.put("5.0", 1);
        // a tie in the listed amounts goes to the first in string order, as before the save
        assertEquals(5.0, back.abilities.get("m:b").base());
        // m:a comes back first although it was added last, so the loaded map keeps its keys
        // sorted.
        assertEquals(List.of("m:a", "m:b"), List.copyOf(back.abilities.keySet()));
        Files.writeString(file, "{not json");
        // Broken JSON loads as empty data instead of throwing.
        assertTrue(DamageData.load(file).abilities.isEmpty());
    }
}
