/*
 * The client tick handler samples the local player's remaining overuse Haki once per tick.
 * Remaining is the maximum overuse minus the current overuse. Each sample feeds two shared static
 * models: HakiDisplay for the smoothed bar fill and HakiTrend for the drain or regen rate. The
 * last raw remaining and maximum are kept beside them, so fraction and barColor can answer between
 * ticks. A registered overlay, drawn only in combat mode, turns the trend into a countdown string
 * through timerText and colors it with barColor. All of this state is reset together whenever no
 * player or no Haki data is present.
 */
package com.gallerio.psi;

import com.gallerio.psi.combat.CombatRuntime;
import com.gallerio.psi.combat.client.CombatClient;

import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;
import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiCapability;
import xyz.pixelatedw.mineminenomi.data.entity.haki.IHakiData;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;

/** Client-side: samples the player's remaining overuse Haki each tick for the smoothed meter, bar colors and the timer overlay. */
public final class HakiClient {
    private HakiClient() {}

    /**
     * A single instance is fed by the tick handler and read by meterFraction during rendering.
     */
    private static final HakiDisplay DISPLAY = new HakiDisplay();

    /**
     * Interpolates between the last two smoothed samples by partialTick, and returns -1 until a
     * sample with a positive maximum exists.
     */
    public static double meterFraction(float partialTick) { return DISPLAY.fraction(partialTick); }

    private static final HakiTrend TREND = new HakiTrend();
    /**
     * Integer.MIN_VALUE means no sample yet, and fraction and barColor report unknown while it
     * holds.
     */
    private static int lastRemaining = Integer.MIN_VALUE;
    private static int lastMax;

    /** Remaining Haki as a 0..1 fraction, or -1 when unknown. */
    public static float fraction() {
        // Clamped to 0..1, so 300 of 1000 gives 0.3. It needs both a positive maximum and a real
        // sample, otherwise -1.
        return (lastMax > 0 && lastRemaining != Integer.MIN_VALUE) ? Math.max(0f, Math.min(1f, (float) lastRemaining / lastMax)) : -1f;
    }

    /** The bar's color by remaining Haki (0xRRGGBB), or -1 to keep the bar's own color. */
    public static int barColor() {
        if (!PsiConfig.DYNAMIC_COLORS.get()) return -1;
        float f = fraction();
        if (f < 0f) return -1;
        // Rounded up, so a value just below a threshold still counts at it: f = 0.195 gives pct
        // 20, which with RED_AT 20 picks red.
        int pct = (int) Math.ceil(f * 100f);
        // The raw count is checked first, so a truly empty bar always uses the empty color
        // whatever the percentage thresholds are.
        if (lastRemaining <= 0) return PsiConfig.rgb(PsiConfig.EMPTY, 0x6B0A0A);
        // Red is tested before yellow, so red wins when both thresholds match. Above both, -1
        // leaves the bar's color unchanged.
        if (pct <= PsiConfig.RED_AT.get()) return PsiConfig.rgb(PsiConfig.RED, 0xE0302B);
        if (pct <= PsiConfig.YELLOW_AT.get()) return PsiConfig.rgb(PsiConfig.YELLOW, 0xFFD23F);
        return -1;
    }

    static double rate(long now) { return TREND.rate(now); }

    /**
     * Returns null whenever no countdown should be drawn: a flat or unknown rate, no capacity, a
     * disabled direction, or a bar already empty or full.
     */
    static String timerText(long now) {
        double r = rate(now);
        if (r == 0 || lastMax <= 0) return null;
        // Builds a pattern such as %.1fs from the configured 0..2 decimal places.
        String fmt = "%." + PsiConfig.DECIMALS.get() + "fs";
        if (r < 0 && PsiConfig.DRAIN_TIMER.get()) {
            if (lastRemaining <= 0) return null;
            // Seconds until empty are the projected remaining over the drain speed, so 480
            // remaining at -40 per second gives ~Remaining: 12.0s.
            return "~Remaining: " + String.format(Locale.ROOT, fmt, TREND.displayRemaining(now) / -r);
        }
        if (r > 0 && PsiConfig.REGEN_TIMER.get()) {
            // Uses the raw last count, so a full bar hides the timer even if the projected value
            // lags behind.
            if (lastRemaining >= lastMax) return null;
            // Missing amount over the regen speed: max 1000, projected 800 and rate 50 per second
            // give ~Full in: 4.0s.
            double missing = lastMax - TREND.displayRemaining(now);
            if (missing <= 0) return null;
            return "~Full in: " + String.format(Locale.ROOT, fmt, missing / r);
        }
        return null;
    }

    @Mod.EventBusSubscriber(modid = PsiMod.ID, value = Dist.CLIENT)
    public static final class Ticks {
        @SubscribeEvent
        public static void onTick(TickEvent.ClientTickEvent e) {
            // The client tick event fires for both START and END, so filtering to END gives
            // exactly one sample per tick to each model.
            if (e.phase != TickEvent.Phase.END) return;
            LocalPlayer p = Minecraft.m_91087_().f_91074_;
            // Without a player, every model and cached count is reset, so a new world or player
            // starts fresh instead of blending in old values.
            if (p == null) { TREND.clear(); DISPLAY.clear(); lastRemaining = Integer.MIN_VALUE; lastMax = 0; return; }
            IHakiData h = HakiCapability.getLazy(p).orElse(null);
            if (h == null) { TREND.clear(); DISPLAY.clear(); lastRemaining = Integer.MIN_VALUE; lastMax = 0; return; }
            // This value is the tick clock for both models, which restart when it moves backwards
            // or jumps by more than 200.
            long now = p.m_9236_().m_46467_();
            int max = h.getMaxOveruse();
            // With max 1000 and overuse 250, remaining is 750.
            int rem = max - h.getHakiOveruse();
            IAbilityData abilities = AbilityCapability.get(p).orElse(null);
            // Builds an activity key from the ids of equipped abilities that are continuous or
            // charging. The ids are sorted and joined with |, so the same set always gives the
            // same string, and HakiTrend restarts its fit whenever the key changes.
            String mode = abilities == null ? "" : abilities.getEquippedAbilities(x ->
                    CombatRuntime.continuous(x) || CombatRuntime.charging(x)).stream()
                    .map(x -> x.getCore().getId().toString()).sorted().collect(Collectors.joining("|"));
            // Guarding changes the key too, so starting or stopping a guard restarts the trend.
            if (CombatClient.guarding()) mode += "|guard";
            TREND.sample(now, rem, max, mode);
            DISPLAY.sample(now, rem, max, PsiConfig.METER_SECONDS.get());
            // Cached after the models are fed, so timerText and barColor see the same tick's
            // values.
            lastMax = max;
            lastRemaining = rem;
        }
    }

    @Mod.EventBusSubscriber(modid = PsiMod.ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Overlay {
        // Optional Haki Bar integration, looked up reflectively so there is no hard dependency on Haki Bar.
        private static Object barConfig;
        private static java.lang.reflect.Method textX;
        private static java.lang.reflect.Method textY;
        /**
         * Set by the first lookup attempt, so the reflection runs at most once per session. A
         * failed lookup stays cached as a null barConfig.
         */
        private static boolean looked;

        @SubscribeEvent
        public static void register(RegisterGuiOverlaysEvent e) {
            // Called every frame above all other overlays, but draws only when there is a player,
            // combat mode is on, and timerText returns text.
            e.registerAboveAll("haki_timer", (go, gg, partial, w, h) -> {
                Minecraft mc = Minecraft.m_91087_();
                var player = mc.f_91074_;
                if (player == null || mc.f_91066_.f_92062_) return;
                var stats = EntityStatsCapability.getLazy(player).orElse(null);
                if (stats == null || !stats.isInCombatMode()) return;
                String text = timerText(player.m_9236_().m_46467_());
                if (text == null) return;
                // Default position, used when the other mod's text position cannot be read.
                int x = w / 2 + 10;
                int y = h - 59;
                int[] pos = barTextPos();
                if (pos != null) {                  // place relative to Haki Bar's overuse text
                    x = pos[0];
                    // Aligns with the other mod's overuse text, moved down by the configured
                    // offset (10 by default).
                    y = pos[1] + PsiConfig.TEXT_OFFSET_Y.get();
                }
                int c = HakiClient.barColor();
                // A negative color means no dynamic color, so the text falls back to white.
                gg.m_280488_(mc.f_91062_, text, x, y, c < 0 ? 0xFFFFFF : c);
            });
        }

        /** Haki Bar's overuse text position, or null when Haki Bar isn't loaded or can't be read. */
        private static int[] barTextPos() {
            if (!looked) {
                looked = true;
                if (ModList.get().isLoaded("hakibar")) {
                    try {
                        // Any missing class, field or method ends in the catch, which leaves
                        // barConfig null and turns relative placement off.
                        Class<?> c = Class.forName("me.drqonic.hakibar.config.ClientConfig");
                        barConfig = c.getField("INSTANCE").get(null);
                        textX = c.getMethod("getOveruseHudX");
                        textY = c.getMethod("getOveruseHudY");
                    } catch (Throwable t) { barConfig = null; }
                }
            }
            if (barConfig == null) return null;
            // Read every frame, so changes to the other mod's settings apply at once. A failing
            // call just falls back to the default position.
            try { return new int[] {(int) textX.invoke(barConfig), (int) textY.invoke(barConfig)}; }
            catch (Throwable t) { return null; }
        }
    }
}
