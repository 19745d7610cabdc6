/*
 * Exercises Calc.run against hand-built DamageData entries and checks the intermediate fields of
 * each Result. The first test walks the bonus side: scaling from listed to real damage, the type
 * bonus chosen by what is held, and the basic, advanced and infusion Haki bonuses with their
 * nature flags. The second walks the reductions: the armour cut and pierce, the learned defender
 * factor and the fix from ability and attacker groups, plus total and damage over time per use.
 */
package com.gallerio.psi.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gallerio.psi.data.DamageData;

import org.junit.jupiter.api.Test;

/** The rules Calc applies (limits 10000 Doriki / 100 exp, armour 30, toughness 20 by default). */
class CalcTest {
    private final DamageData data = new DamageData();

    private DamageData.AbilityStat ability(boolean fist, boolean slash) {
        DamageData.AbilityStat a = new DamageData.AbilityStat();
        // The 0.4 factor in the Haki expectations below is this real-to-base ratio, 4 / 10, and
        // two distinct listed values make varies() true.
        a.raw.put("10", 3); a.raw.put("20", 1); // base 10, real 4, varies
        a.fist = fist; a.slash = slash; a.hakiNature = true; a.anyNature = true;
        return a;
    }

    @Test
    void bonusesFollowTheHeldKindAndHaki() {
        DamageData.AbilityStat fist = ability(true, false), slash = ability(false, true);
        Calc.Attacker at = new Calc.Attacker();
        at.doriki = 5000; at.hakiExp = 50; at.punch = 3; at.weapon = 7; // trained = 0.2 * 0.5 + 0.8 * 0.5 = 0.5
        Calc.Result r = Calc.run(data, fist, at, new Calc.Defender());
        assertEquals(4, r.scaled(), 1e-9);
        assertTrue(r.varies());
        assertEquals(3, r.typeBonus(), 1e-9);
        assertEquals(4 * 0.35 * 0.5 * 0.4, r.hakiBonus(), 1e-9);
        // 7.28 = 4 scaled + 3 punch bonus + 0.28 Haki bonus (4 × 0.35 × 0.5 × 0.4).
        assertEquals(7.28, r.perHit(), 1e-9);
        at.hold = Calc.Hold.SWORD;
        // Holding a sword drops the punch bonus for a fist ability and gives a slash ability the
        // weapon bonus 7; a blunt weapon gives the slash ability nothing.
        assertEquals(0, Calc.run(data, fist, at, new Calc.Defender()).typeBonus());
        assertEquals(7, Calc.run(data, slash, at, new Calc.Defender()).typeBonus());
        at.hold = Calc.Hold.BLUNT;
        assertEquals(0, Calc.run(data, slash, at, new Calc.Defender()).typeBonus());

        at.advancedBuso = true; // replaces the basic bonus: 2 + 4 * 0.45 * 0.5
        assertEquals(2.9 * 0.4, Calc.run(data, fist, at, new Calc.Defender()).hakiBonus(), 1e-9);
        at.infusion = true; // adds 5 + 4 * 0.5 * (0.1 * 0.5 + 0.9 * 0.5)
        assertEquals((2.9 + 6) * 0.4, Calc.run(data, fist, at, new Calc.Defender()).hakiBonus(), 1e-9);
        fist.hakiNature = false;
        // Without hakiNature the advanced bonus 2.9 no longer counts, but infusion's 6 still does
        // while anyNature is true.
        assertEquals(6 * 0.4, Calc.run(data, fist, at, new Calc.Defender()).hakiBonus(), 1e-9);
        fist.anyNature = false;
        at.mult = 2;
        r = Calc.run(data, fist, at, new Calc.Defender());
        assertEquals(0, r.hakiBonus());
        // With no nature flags no Haki bonus remains, and afterBonuses is the scaled 4 doubled by
        // mult 2.
        assertEquals(8, r.afterBonuses(), 1e-9);
    }

    @Test
    void cutsFactorsAndCaps() {
        DamageData.AbilityStat a = ability(true, false);
        a.hakiNature = false;
        a.hits = 6; a.uses = 2; a.dotSum = 5;
        a.residSum = 10; a.residN = 20; // (10 + 20) / (20 + 20) = 0.75
        DamageData.Group atk = new DamageData.Group();
        atk.residSum = 50; atk.residN = 20; // 70 / 40 = 1.75
        data.attackers.put("atk", atk);
        DamageData.Group def = new DamageData.Group();
        def.n = 10; def.ratioSum = 20; // (20 + 30 * 1.25) / 40
        data.defenders.put("ns:human|fullbody=true", def);
        Calc.Attacker at = new Calc.Attacker();
        Calc.Defender de = new Calc.Defender();
        de.armor = 15; de.toughness = 10; // 0.4 * 0.5 + 0.6 * 0.5
        Calc.Result r = Calc.run(data, a, at, de);
        assertEquals(0.5, r.armorCut(), 1e-9);
        // No Haki and a default attacker: the per-hit value is scaled 4 × armour cut 0.5 × ability
        // fix 0.75, since neither default key matches a learned group.
        assertEquals(4 * 0.5 * 0.75, r.perHit(), 1e-9);
        // 6 hits over 2 uses make 3 hits per use, and dotSum 5 over 2 uses gives the 2.5 below.
        assertEquals(r.perHit() * 3, r.total(), 1e-9);
        assertEquals(2.5, r.dot(), 1e-9);
        assertFalse(r.learnedDefender());

        a.pierce = 0.5;
        // Pierce 0.5 halves the armour share: 0.2 × 0.5 + 0.3 = 0.4.
        assertEquals(0.4, Calc.run(data, a, at, de).armorCut(), 1e-9);
        a.pierce = 2; // counts as 1: armour gives nothing
        assertEquals(0.3, Calc.run(data, a, at, de).armorCut(), 1e-9);
        a.pierce = 0;
        de.armor = 30; de.toughness = 40;
        // Values above the default limits 30 and 20 give 0.95, not 1.
        assertEquals(0.95, Calc.run(data, a, at, de).armorCut(), 1e-9);

        de.armor = 0; de.toughness = 0; de.key = "ns:human|fullbody=true";
        at.key = "atk";
        r = Calc.run(data, a, at, de);
        assertTrue(r.learnedDefender());
        // (20 + 37.5) / 40 = 1.4375. Armour and toughness 0 leave the cut at 1, so perHit is the
        // plain product of the factors.
        assertEquals(1.4375, r.defenderFactor(), 1e-9);
        assertEquals(0.75 * 1.75, r.fix(), 1e-9);
        assertEquals(4 * 1.4375 * 0.75 * 1.75, r.perHit(), 1e-9);
        at.key = "nobody";
        // An unknown attacker key keeps only the ability's own 0.75 fix.
        assertEquals(0.75, Calc.run(data, a, at, de).fix(), 1e-9);
    }
}
