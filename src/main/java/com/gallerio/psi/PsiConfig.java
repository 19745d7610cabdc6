/*
 * Declares the client config spec. Every value handle is created inside the static block under its
 * section, and SPEC is built only after all of them, so every handle the block assigns is set once
 * the class is loaded. Values are read through get where they are used. rgb turns the color
 * strings into packed integers, with a fallback for bad input.
 */
package com.gallerio.psi;

import net.minecraftforge.common.ForgeConfigSpec;

public final class PsiConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue GUARD_VISUALS;
    public static final ForgeConfigSpec.BooleanValue GUARD_IMPACTS;

    public static ForgeConfigSpec.BooleanValue COMBAT_HUD;
    public static ForgeConfigSpec.BooleanValue THREATS;
    public static ForgeConfigSpec.BooleanValue SMOOTH_METER;
    public static ForgeConfigSpec.DoubleValue METER_SECONDS;

    // Overuse Haki timer (sits under Haki Bar's number text).
    public static final ForgeConfigSpec.BooleanValue DRAIN_TIMER;
    public static final ForgeConfigSpec.BooleanValue REGEN_TIMER;
    public static final ForgeConfigSpec.IntValue DECIMALS;

    // Haki Bar colors.
    public static final ForgeConfigSpec.BooleanValue DYNAMIC_COLORS;
    public static final ForgeConfigSpec.IntValue YELLOW_AT;
    public static final ForgeConfigSpec.IntValue RED_AT;
    public static final ForgeConfigSpec.IntValue TEXT_OFFSET_Y;
    public static final ForgeConfigSpec.ConfigValue<String> YELLOW;
    public static final ForgeConfigSpec.ConfigValue<String> RED;
    public static final ForgeConfigSpec.ConfigValue<String> EMPTY;

    /** Parses a "#RRGGBB" config value to 0xRRGGBB, or the given default if invalid. */
    static int rgb(ForgeConfigSpec.ConfigValue<String> v, int fallback) {
        // Strips # and spaces, then parses hex, so #FFD23F gives 0xFFD23F. Non-hex text, or a
        // value beyond int range, throws and returns the fallback. The mask keeps only the low 24
        // bits.
        try { return Integer.parseInt(v.get().replace("#", "").trim(), 16) & 0xFFFFFF; }
        catch (Exception e) { return fallback; }
    }

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("haki_timer");
        DRAIN_TIMER = b.comment("Show seconds until your Haki runs out while it is draining.").define("showDepletionTimer", true);
        REGEN_TIMER = b.comment("Show seconds until your Haki is full again while it is regenerating.").define("showRegenTimer", true);
        // The 0..2 range feeds straight into the pattern timerText builds, so 0 prints whole
        // seconds.
        DECIMALS = b.comment("Decimal places on the timer.").defineInRange("decimals", 1, 0, 2);
        TEXT_OFFSET_Y = b.comment("Timer text distance below the Haki Bar's number text, in pixels.").defineInRange("textOffsetY", 10, -100, 100);
        b.pop();

        b.push("haki_meter");
        SMOOTH_METER = b.comment(
                "Visually smooth the Haki Bar1.9 fill. Exact numeric Haki and critical colors remain real; large spends and empty/full states snap immediately.").define("smoothMeter", true);
        // Time constant of the meter's easing. Its 0.05 minimum matches the floor HakiDisplay
        // applies itself.
        METER_SECONDS = b.defineInRange("smoothingSeconds", 0.35, 0.05, 2.0);
        b.pop();

        b.push("haki_colors");
        DYNAMIC_COLORS = b.comment("Recolor the Haki bar by how much Haki is left. false = original look.").define("dynamicColors", true);
        // Compared against a rounded-up percentage. Red is checked first, so a red threshold set
        // above yellow makes red cover the yellow band too.
        YELLOW_AT = b.comment("At or below this % remaining the bar turns yellow.").defineInRange("yellowAtPercent", 50, 0, 100);
        RED_AT = b.comment("At or below this % remaining the bar turns red.").defineInRange("redAtPercent", 20, 0, 100);
        YELLOW = b.comment("Colors as #RRGGBB.").define("yellowColor", "#FFD23F");
        RED = b.define("redColor", "#E0302B");
        EMPTY = b.comment("Color at 0% (an empty bar shows this on the timer text).").define("emptyColor", "#6B0A0A");
        b.pop();

        b.push("combat_assist");
        COMBAT_HUD = b.comment("Show guard status (and BLOCKED / PERFECT GUARD) under the crosshair.").define("showCombatHud", true);
        THREATS = b.define("showRecentAttackers", true);
        b.pop();

        b.push("guard_visuals");
        GUARD_VISUALS = b.comment("Show custom Armament gauntlets and brush-stroke Haki wisps while guarding.")
                .define("enabled", true);
        GUARD_IMPACTS = b.comment("Show short blocked-hit, Perfect Guard and guard-break animations. No flashing screen overlay.")
                .define("impactEffects", true);
        b.pop();

        // Built last, after every push has its matching pop, so all sections are closed when the
        // spec is created.
        SPEC = b.build();
    }

    private PsiConfig() {}
}
