/*
 * Builds the Forge config spec for the Haki guard once, at class load, with every entry under the
 * hakiGuard section. It covers switches, cone angle, damage reduction, and Haki costs for raising,
 * holding and each blocked hit. It also covers movement and knockback changes, perfect-guard
 * timing and stagger, guard-break time and the input lease. Each cost is given as a fraction of
 * maximum Haki plus a minimum in points.
 */
package com.gallerio.psi.combat;

import net.minecraftforge.common.ForgeConfigSpec;

public final class CombatConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue GUARD, NO_ABILITIES;
    public static final ForgeConfigSpec.DoubleValue CONE, REDUCTION, UPKEEP_FRACTION, UPKEEP_MIN;
    public static final ForgeConfigSpec.DoubleValue HIT_FRACTION, HIT_MIN, HIT_COST, SLOW;
    public static final ForgeConfigSpec.DoubleValue KNOCKBACK, START_FRACTION, START_MIN, PERFECT_REDUCTION;
    public static final ForgeConfigSpec.IntValue BREAK_TICKS, LEASE;
    public static final ForgeConfigSpec.IntValue PERFECT_TICKS, STAGGER_TICKS;

    static {
        var b = new ForgeConfigSpec.Builder();
        // Every define between push and pop lands in the hakiGuard section, so keys appear as
        // hakiGuard.enabled and so on.
        b.push("hakiGuard");
        GUARD = b.define("enabled", true);
        CONE = b.comment("Full angle of the forward guard cone, including vertical aim.")
                .defineInRange("coneDegrees", 140.0, 30.0, 180.0);
        // This is capped at 0.95, while perfectGuardReduction may reach 1.0, which is how a
        // perfect guard can block a hit fully.
        REDUCTION = b.defineInRange("damageReduction", 0.80, 0.0, 0.95);
        START_FRACTION = b.comment("Cost to raise the guard, as a fraction of maximum Haki.")
                .defineInRange("raiseCostFraction", 0.02, 0.0, 0.25);
        START_MIN = b.comment("Minimum Haki points to raise the guard.")
                .defineInRange("raiseCostMinimum", 60.0, 0.0, 5_000.0);
        UPKEEP_FRACTION = b.comment("Per-second cost while held, as a fraction of maximum Haki.")
                .defineInRange("holdCostPerSecondFraction", 0.03, 0.0, 0.25);
        UPKEEP_MIN = b.comment("Minimum Haki points per second held.")
                .defineInRange("holdCostPerSecondMinimum", 100.0, 0.0, 5_000.0);
        HIT_FRACTION = b.comment("Flat cost of each blocked hit, as a fraction of maximum Haki.")
                .defineInRange("blockedHitCostFraction", 0.02, 0.0, 0.25);
        HIT_MIN = b.comment("Minimum flat Haki points per blocked hit.")
                .defineInRange("blockedHitCostMinimum", 25.0, 0.0, 5_000.0);
        // This cost scales with the damage prevented: a hit where the guard prevents 8 points adds
        // 64 points at the default.
        HIT_COST = b.comment("Extra Haki points per point of damage the guard prevents.")
                .defineInRange("blockedHitCostPerDamage", 8.0, 0.0, 100.0);
        SLOW = b.comment("Movement speed while guarding (1 = normal). Sprinting is never allowed.")
                .defineInRange("guardMovementSpeed", 0.5, 0.1, 1.0);
        NO_ABILITIES = b.comment("Block starting abilities while guarding. Turning off a move that is already on is still allowed.")
                .define("noAbilitiesWhileGuarding", true);
        KNOCKBACK = b.comment("Knockback taken from blocked hits is reduced by this much (stops combos).")
                .defineInRange("blockedKnockbackReduction", 0.7, 0.0, 1.0);
        // At 20 game ticks per second, the default of 5 ticks is a quarter second and the maximum
        // is one second.
        PERFECT_TICKS = b.comment("Perfect guard: a hit that lands within this many ticks of raising the guard is fully blocked for free and staggers the attacker. 0 = off.")
                .defineInRange("perfectGuardTicks", 5, 0, 20);
        PERFECT_REDUCTION = b.defineInRange("perfectGuardReduction", 1.0, 0.0, 1.0);
        STAGGER_TICKS = b.comment("How long a perfect guard staggers the attacker (slowed and weakened).")
                .defineInRange("perfectGuardStaggerTicks", 30, 0, 200);
        // The default of 60 ticks is three seconds, and the allowed range is half a second to
        // twenty seconds.
        BREAK_TICKS = b.defineInRange("guardBreakTicks", 60, 10, 400);
        // The default of 45 ticks is about 2.25 seconds.
        LEASE = b.comment("Hold input expires if keepalives stop. GUI/focus changes release it immediately.")
                .defineInRange("inputLeaseTicks", 45, 25, 100);
        b.pop();
        // build comes after pop so the spec holds the closed section, and all the final fields are
        // assigned above it.
        SPEC = b.build();
    }

    private CombatConfig() {
    }
}
