/*
 * Works out one blocked hit: the damage that passes, the Haki it costs and whether the guard
 * broke.
 */
package com.gallerio.psi.combat;

public final class CombatMath {
    public record Block(double damage, int cost, boolean broken) {
    }

    public static Block block(
            double incoming,
            double reduction,
            int capacity,
            int available,
            double flatFraction,
            double flatMinimum,
            double perDamage) {
        // Invalid or non-positive input lets the whole hit through at no cost and reports a break.
        if (!Double.isFinite(incoming) || incoming <= 0 || capacity <= 0 || available <= 0) {
            return new Block(incoming, 0, true);
        }

        var prevented = incoming * Math.max(0, Math.min(1, reduction));
        var wanted = (int) Math.min(
                Integer.MAX_VALUE,
                Math.ceil(
                        Math.max(flatMinimum, capacity * flatFraction) +
                                prevented * perDamage));

        // Example: capacity 10000, fraction 0.02, minimum 25, 8 per damage, and 10 incoming at 0.8
        // make wanted 200 + 64 = 264. With 132 available, share is 0.5, so 6 damage passes, the
        // cost is 132 and the guard breaks.
        var share = Math.min(1, (double) available / Math.max(1, wanted));
        return new Block(
                incoming - prevented * share,
                Math.min(available, wanted),
                available <= wanted);
    }

    private CombatMath() {
    }
}
