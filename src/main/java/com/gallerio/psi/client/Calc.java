/*
 * Computes the modelled damage of one ability use and keeps every intermediate step in a Result
 * for display. run scales the listed base by 0.4, adds the matching type bonus and any Haki bonus,
 * and applies the attacker multiplier. It then reduces the result by armor, the defender ratio and
 * the table's residual corrections. Callers fill the mutable Attacker and Defender holders before
 * calling run.
 */
package com.gallerio.psi.client;

import com.gallerio.psi.data.DamageData;

public final class Calc {

    public enum Hold { FIST, SWORD, BLUNT }

    /** Everything about the attacker that the per-hit formula reads. */
    public static final class Attacker {
        public double doriki = 10_000, hakiExp = 100, punch = 0, weapon = 0, mult = 1;
        public boolean basicBuso = true, advancedBuso = false, infusion = false;
        public Hold hold = Hold.FIST;
        public String key = "";

        public Attacker copy() {
            Attacker a = new Attacker();
            a.key = key; a.doriki = doriki; a.hakiExp = hakiExp; a.punch = punch;
            a.weapon = weapon; a.mult = mult; a.basicBuso = basicBuso;
            a.advancedBuso = advancedBuso; a.infusion = infusion; a.hold = hold;
            return a;
        }
    }

    public static final class Defender {
        public String key = "";
        public double armor = 0, toughness = 0;

        public Defender copy() {
            Defender d = new Defender();
            d.key = key; d.armor = armor; d.toughness = toughness;
            return d;
        }
    }

    public record Result(
            double base, double scaled, double typeBonus, double hakiBonus,
            double mult, double afterBonuses, double armorCut, double defenderFactor,
            double perHit, double total, double hitsPerUse,
            boolean learnedDefender, boolean varies, double dot, double fix) {}

    public static Result run(DamageData data, DamageData.AbilityStat a, Attacker at, Defender de) {
        final double c = 0.4;
        double base = a.base();
        double scaled = base * c;

        // Only a bonus that matches both the ability's type flag and the held kind applies.
        double type = 0;
        if (a.fist && at.hold == Hold.FIST) type = at.punch;
        else if ((a.slash && at.hold == Hold.SWORD) || (a.blunt && at.hold == Hold.BLUNT)) type = at.weapon;

        double hk = 0;
        if (a.hakiNature && (at.basicBuso || at.advancedBuso)) {
            // Doriki weighs 20% and Haki experience 80% against the table limits. For example,
            // half of each gives 0.5, so advanced Buso on a scaled 20 adds 2 + 20 * 0.45 * 0.5 =
            // 6.5.
            double trained = 0.2 * at.doriki / Math.max(1, data.dorikiLimit)
                    + 0.8 * at.hakiExp / Math.max(1, data.hakiExpLimit);
            hk = at.advancedBuso ? 2.0 + scaled * 0.45 * trained : scaled * 0.35 * trained;
        }
        if (a.anyNature && at.infusion) {
            hk += 5.0 + scaled * 0.5 * (0.1 * at.doriki / Math.max(1, data.dorikiLimit)
                    + 0.9 * at.hakiExp / Math.max(1, data.hakiExpLimit));
        }

        // The Haki bonus is scaled by 0.4 like the base, but the type bonus is added unscaled.
        double afterBonuses = (scaled + type + hk * c) * at.mult;
        // Toughness gives up to 0.6 of the cut and armor up to 0.4. Pierce removes the armor part,
        // and the 0.95 cap keeps at least 5% of the hit.
        double armorCut = Math.min(0.6 * de.toughness / data.toughnessMax
                + 0.4 * de.armor / data.armorMax * (1.0 - Math.min(1, a.pierce)), 0.95);
        var dg = data.defenders.get(de.key);
        double defFactor = data.defRatio(de.key);
        var ag = (at.key != null && !at.key.isEmpty()) ? data.attackers.get(at.key) : null;
        double fix = a.resid() * (ag == null ? 1d : ag.resid());

        double perHit = afterBonuses * (1 - armorCut) * defFactor * fix;
        double hpu = a.hitsPerUse();
        return new Result(base, scaled, type, hk * c, at.mult, afterBonuses,
                armorCut, defFactor, perHit, perHit * hpu, hpu,
                dg != null, a.variable(), a.dotPerUse(), fix);
    }

    private Calc() {}
}
