/*
 * Learns how far a simple damage prediction is from the damage the game finally deals, and stores
 * that as correction ratios. In the high-priority hurt event it finds the ability behind a hit,
 * predicts post-armour damage from toughness, armour and piercing, and parks that in PENDING under
 * the defender's UUID. In the lowest-priority damage event on the same tick it takes that entry
 * and folds the observed ratio into defender, ability and attacker groups of the persistent model
 * and of any running session. Damage-over-time hits that have no pending entry are credited to the
 * ability that last hit the entity. The model is loaded when the server starts, saved every 6000
 * ticks and on stop, and a session is folded in when it stops.
 */
package com.gallerio.psi.data;

import com.gallerio.psi.PsiMod;
import com.gallerio.psi.combat.CombatRuntime;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.LoggerFactory;

import xyz.pixelatedw.mineminenomi.abilities.haki.HakiHelper;
import xyz.pixelatedw.mineminenomi.api.WyRegistry;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.damagesources.IDamageSourceHandler;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.DamageSourceHelper;
import xyz.pixelatedw.mineminenomi.config.ServerConfig;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.IDevilFruit;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;
import xyz.pixelatedw.mineminenomi.handlers.entity.AttributesHandler;
import xyz.pixelatedw.mineminenomi.init.ModAttributes;

/**
 * The learning pass. Hooks ability damage events, records the predicted damage
 * before armour and the amount that actually went through, and folds the
 * difference into per-defender, per-ability and per-attacker ratios.
 */
@Mod.EventBusSubscriber(modid = PsiMod.ID)
public final class Recorder {

    /** The running, persistent model. */
    public static DamageData data = new DamageData();

    /** A short, isolated fight being measured on its own. Null when idle. */
    public static DamageData session;

    /**
     * Keep recording in the background. On by default, so every real fight teaches
     * the model without anyone starting anything. Session runs are for targeted
     * drills and do not need this.
     */
    public static boolean passive = true;

    /**
     * Set only when the server starts, so save() does nothing until then.
     */
    private static Path file;

    /**
     * What was predicted for this hit, remembered until the final number
     * resolves: ability, defender, attacker, prediction, tick, whether
     * absorption was active, armour, and the calculator's exact deduction
     * (-1 when it did not run).
     */
    private record Pending(String ability, String defender, String attacker, double predicted, long tick,
            boolean absorbing, double armor, float exact, String who) { }

    /**
     * Holds at most one prediction per defender; a later hurt before the damage event replaces the
     * earlier one.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();   // keyed by defender
    private static final Map<String, Long> LAST_HIT = new HashMap<>();   // attacker+ability -> last hit tick (gap over 40 ticks starts a new use)
    /**
     * Tick of the last recorded ability hit on each entity, read by dot() to decide whether
     * periodic damage still belongs to that hit.
     */
    private static final Map<UUID, long[]> LAST_ON = new HashMap<>();
    /**
     * Ability id of that same last hit, kept alongside LAST_ON; the two are always written,
     * removed and cleared together.
     */
    private static final Map<UUID, String> LAST_ID = new HashMap<>();

    /**
     * Counts END-phase server ticks up to 6000, then restarts from zero.
     */
    private static int saveTimer;
    /**
     * Once set, later failures in hurt() are skipped without logging, so a repeating error logs
     * only once.
     */
    private static boolean warned;

    // Exact-deduction check calls are rate-limited so a mass battle cannot flood
    // the server: identical attacker/defender/ability checks at most every 200
    // ticks, and at most two checks per second overall.
    private static final Map<String, Long> LAST_CHECK = new HashMap<>();
    private static long checkSecond;
    private static int checksThisSecond;

    private Recorder() { }

    /** The calculator's deduction for this hit from a dry run, or -1 when skipped or failed. */
    private static float exactCheck(LivingEntity attacker, LivingEntity target,
                                    String abilityId, long now) {
        // The dry run takes two ServerPlayers, so any other pairing returns -1 and is never
        // checked.
        if (!(attacker instanceof ServerPlayer) || !(target instanceof ServerPlayer)
                || attacker instanceof FakePlayer || target instanceof FakePlayer) return -1f;
        long sec = System.currentTimeMillis() / 1000;
        // The per-second budget resets whenever the wall-clock second changes, e.g. a third call
        // within the same second returns -1 even for a new pairing.
        if (sec != checkSecond) { checkSecond = sec; checksThisSecond = 0; }
        if (checksThisSecond >= 2) return -1f;
        // Key is attacker UUID, defender UUID and ability id, so each direction of a fight is
        // throttled separately.
        String key = attacker.m_20148_() + "|" + target.m_20148_() + "|" + abilityId;
        Long last = LAST_CHECK.get(key);
        // Game-tick gap, not wall time: a check at tick 1000 blocks the same triple until tick
        // 1200.
        if (last != null && now - last < 200) return -1f;
        // The slot is marked used before the run, so a failed run also waits out the 200 ticks.
        LAST_CHECK.put(key, now);
        checksThisSecond++;
        var r = DryRun.run((ServerPlayer) attacker, (ServerPlayer) target, abilityId);
        // A reported error counts as skipped; otherwise the dry run's final amount is the exact
        // value.
        return r.error() != null ? -1f : r.fin();
    }

    // --- Lifecycle ---

    @SubscribeEvent
    public static void started(ServerStartedEvent e) {
        // The model lives at data/psi_damage.json under the path the server returns for this level
        // resource.
        file = e.getServer().m_129843_(LevelResource.f_78182_).resolve("data").resolve("psi_damage.json");
        // Limits are refreshed right after loading so ceilings from the current config and
        // attributes replace whatever the file held.
        data = DamageData.load(file);
        refreshLimits(data);
        // The per-hit caches hold ticks of the previous server's clock (a client can start several in one run).
        PENDING.clear(); LAST_ON.clear(); LAST_ID.clear(); LAST_HIT.clear(); LAST_CHECK.clear();
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent e) {
        save();
    }

    /**
     * Every 6000 ticks, save the model and clear the per-hit caches.
     * This is what keeps memory bounded.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        // Only the END phase counts, so the timer advances once per tick and not twice.
        if (e.phase != TickEvent.Phase.END) return;
        if (++saveTimer >= 6000) {
            saveTimer = 0;
            save();
            // Clearing PENDING here can drop a prediction whose damage event has not yet fired;
            // that hit then simply goes unlearned.
            PENDING.clear();
            data.invalidate();
            LAST_ON.clear();
            LAST_ID.clear();
            LAST_HIT.clear();
            LAST_CHECK.clear();
        }
    }

    public static void save() {
        if (file != null) data.save(file);
    }

    // --- Limit discovery ---

    /** Macro ceilings are server config; pull them in if Mine Mine ships the hooks. */
    static void refreshLimits(DamageData d) {
        // Throwable is caught so a missing method, and not just an exception, leaves the existing
        // doriki and haki limits in place.
        try {
            d.dorikiLimit = ServerConfig.getDorikiLimit();
            d.hakiExpLimit = ServerConfig.getHakiExpLimit();
        } catch (Throwable ignored) {
            // Config hooks missing; the defaults on DamageData stay.
        }
        // An attribute's range max is its ceiling.
        d.armorMax = max(Attributes.f_22284_, 30.0);
        // Both ceilings are later used as divisors in the deduction estimate in hurt().
        d.toughnessMax = max(ModAttributes.TOUGHNESS.get(), 20.0);
    }

    private static double max(Attribute a, double fallback) {
        // Only a RangedAttribute exposes a maximum; any other attribute type yields the fallback.
        return a instanceof RangedAttribute r ? r.m_147362_() : fallback;
    }

    // --- Keys ---

    private static double attr(LivingEntity e, Attribute a) {
        var i = e.m_21051_(a);
        // Entities lacking the attribute read as 0 rather than failing.
        return i == null ? 0 : i.m_22135_();
    }

    static String id(ResourceLocation rl) { return rl == null ? "none" : rl.toString(); }

    /** Identity of a defender build. */
    public static String defenderKey(LivingEntity target) {
        // Without a stats capability, players get race "none" and every other entity "mob".
        IEntityStats s = EntityStatsCapability.get(target).orElse(null);
        String race = s == null ? (target instanceof Player ? "none" : "mob")
                : s.getRace().map(r -> id(WyRegistry.RACES.get().getKey(r))).orElse("none");
        // A sub-race is appended after a slash, and nothing is appended when there is none.
        String sub = s == null ? "" : s.getSubRace().map(r -> "/" + id(WyRegistry.RACES.get().getKey(r))).orElse("");
        String fruit = DevilFruitCapability.get(target)
                .map(c -> c.getDevilFruit().map(ResourceLocation::toString).orElse("")).orElse("");
        // Active haki hardening is part of the build: a plain hull and a fullbody
        // hull are not the same bar to clear.
        return race + sub + (fruit.isEmpty() ? "" : "|fruit=" + fruit)
                + "|fullbody=" + HakiHelper.hasBusoFullbodyActive(target)
                + "|hardening=" + HakiHelper.hasHardeningActive(target, false, false);
    }

    public static String attackerKey(LivingEntity attacker) {
        IEntityStats s = EntityStatsCapability.get(attacker).orElse(null);
        // Any entity without stats shares the single "mob" attacker group, whatever its type.
        if (s == null) return "mob";
        boolean fruit = DevilFruitCapability.get(attacker).map(IDevilFruit::hasAnyDevilFruit).orElse(false);
        return s.getRace().map(r -> id(WyRegistry.RACES.get().getKey(r))).orElse("none")
                + "|" + s.getFightingStyle().map(f -> id(WyRegistry.FIGHTING_STYLES.get().getKey(f))).orElse("none")
                + (fruit ? "|fruit" : "|fruitless");
    }

    // --- The recording events ---

    /**
     * Capture what Mine Mine computed, before armour is applied. This is the
     * prediction the final outcome is learned against.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hurt(LivingHurtEvent e) {
        // With passive off and no session nothing is learned, so the event returns before any
        // work.
        if (!passive && session == null) return;
        // Hits produced by a dry run must not be learned as real fights.
        if (DryRun.active()) return;
        LivingEntity target = e.getEntity();
        // Guarded hits are not recorded, and any state left for the target is dropped.
        if (CombatRuntime.guarding(target)) {
            // Dropping pending and last-hit state means a later damage or damage-over-time tick on
            // this target is not credited to an earlier ability.
            PENDING.remove(target.m_20148_());
            LAST_ON.remove(target.m_20148_());
            LAST_ID.remove(target.m_20148_());
            return;
        }
        // Needs a living causing entity other than the target itself; environmental and self
        // damage are ignored.
        if (target.m_9236_().m_5776_() || !(e.getSource().m_7639_() instanceof LivingEntity attacker) || attacker == target) {
            return;
        }
        DamageSource src = e.getSource();
        try {
            // Find the ability behind this hit. An uninitialized handler falls back
            // to a value read from the source itself.
            var h = IDamageSourceHandler.getHandler(src);
            IDamageSourceHandler.NuDamageValue v = null;
            float base = 0;
            // With an initialized handler the first value that names an ability is used, and its
            // stored amount is the base, not the event amount.
            if (h.isInitialized()) {
                for (var entry : h.getDamageValues()) {
                    if (entry.getKey().ability() != null) { v = entry.getKey(); base = entry.getValue(); break; }
                }
            } else {
                v = DamageSourceHelper.initializeDamageValueFromSource(src);
                // The fallback path takes the event's amount as the base, and only when the value
                // carries an ability.
                if (v != null && v.ability() != null) base = e.getAmount();
            }
            // Hits with no ability, or a zero or negative base, are not predictions worth
            // learning.
            if (v == null || base <= 0) return;

            AbilityCore<?> core = v.ability();
            String ab = id(WyRegistry.ABILITIES.get().getKey(core));
            // Sources with that tag count as fully piercing; otherwise ability and global piercing
            // are summed and clamped to 0..1, e.g. 0.7 + 0.5 gives 1.
            float global = src.m_269533_(DamageTypeTags.f_268490_) ? 1f
                    : Mth.m_14036_(h.getAbilityPiercing(core) + h.getGlobalPiercing(), 0f, 1f);

            // Bonuses are applied to 40% of the base, e.g. a base of 10 enters as 4.
            double scaled = AttributesHandler.applyDamageBonuses(src, target, v, base * 0.4f);
            double tough = attr(target, ModAttributes.TOUGHNESS.get());
            double armor = attr(target, Attributes.f_22284_);
            // Toughness weighs 0.6 and armour 0.4 scaled by what piercing leaves, capped at 0.95;
            // with toughness 10 of 20, armour 15 of 30 and piercing 0.5 this is 0.3 + 0.1 = 0.4,
            // so the prediction keeps 60% of scaled damage.
            double armorCut = Math.min(0.6 * tough / data.toughnessMax
                    + 0.4 * armor / data.armorMax * (1 - global), 0.95);

            double predicted = scaled * (1 - armorCut);

            long now = target.m_9236_().m_46467_();

            // Record into every active bucket; locked entries of the persistent
            // model stay untouched.
            for (DamageData bucket : sessionAndPassive()) {
                // The persistent model is skipped when passive is off, so only the session learns.
                if (bucket == data && !passive) continue;
                // computeIfAbsent runs before the lock test, so a locked ability already exists
                // and the test only prevents updates.
                DamageData.AbilityStat a = bucket.abilities.computeIfAbsent(ab, k -> new DamageData.AbilityStat());
                if (bucket == data && a.locked) continue;
                a.name = core.getLocalizedName().getString();
                // Histogram of raw bases rounded to two decimals, e.g. 12.345 becomes the key
                // "12.35" with its count increased.
                a.raw.merge(String.valueOf(Math.round(base * 100f) / 100.0), 1, Integer::sum);
                a.fist = v.hasType(SourceType.FIST); a.slash = v.hasType(SourceType.SLASH);
                a.blunt = v.hasType(SourceType.BLUNT);
                a.anyNature = v.hakiNature() != SourceHakiNature.UNKNOWN;
                a.hakiNature = v.hakiNature() == SourceHakiNature.HARDENING || v.hakiNature() == SourceHakiNature.IMBUING
                        || v.hakiNature() == SourceHakiNature.SPECIAL;
                a.pierce = h.getAbilityPiercing(core);
                // The template is rebuilt on every hit, so it always reflects the most recent one.
                a.template = template(h, v, base, core, src, attacker);
                a.hits++;
                DamageData.Group grp = bucket.attackers.computeIfAbsent(attackerKey(attacker), k -> new DamageData.Group());
                // Locks apply only to the persistent model; session groups always accumulate.
                if (bucket != data || !grp.locked) {
                    grp.n++;
                    grp.punchSum += attr(attacker, ModAttributes.PUNCH_DAMAGE.get());
                    IEntityStats s = EntityStatsCapability.get(attacker).orElse(null);
                    grp.multSum += s == null ? 1 : s.getDamageMultiplier();
                    grp.dorikiSum += s == null ? 0 : s.getDoriki();
                }
            }
            // A use is one attacker's run of the same ability; hits no more than 40 ticks apart,
            // e.g. ticks 100 and 130, count as one, while tick 200 starts another.
            String useKey = attacker.m_20148_() + ab;
            Long last = LAST_HIT.put(useKey, now);
            if (last == null || now - last > 40) {
                if (passive) {
                    DamageData.AbilityStat a = data.abilities.get(ab);
                    // The entry can be missing or locked here, because a locked ability in the
                    // persistent model was skipped above.
                    if (a != null && !a.locked) a.uses++;
                }
                // The session entry always exists, since the loop above creates it in every
                // session bucket without a lock test.
                if (session != null) session.abilities.get(ab).uses++;
            }
            LAST_ON.put(target.m_20148_(), new long[]{now});
            LAST_ID.put(target.m_20148_(), ab);
            // Runs before the Pending record is built so the exact value travels with the
            // prediction.
            float exact = exactCheck(attacker, target, ab, now);
            PENDING.put(target.m_20148_(), new Pending(ab, defenderKey(target), attackerKey(attacker),
                    predicted, now, target.m_6103_() > 0,
                    armor, exact, attacker.m_7755_().getString() + " -> " + target.m_7755_().getString()));
        } catch (Throwable t) {
            // Any failure skips just this hit; nothing is pending for it, so its damage event is
            // not learned.
            if (!warned) { warned = true; LoggerFactory.getLogger("psi").warn("PSI recorder skipped a hit", t); }
        }
    }

    /** The damage values and flags of this hit, kept so the hit can be replayed against other stats. */
    private static DamageData.Template template(IDamageSourceHandler h, IDamageSourceHandler.NuDamageValue v,
                                                float base, AbilityCore<?> core, DamageSource src, LivingEntity attacker) {
        DamageData.Template t = new DamageData.Template();
        if (h.isInitialized()) {
            // Every value on the handler is kept, including ones without an ability.
            for (var e : h.getDamageValues()) t.values.add(value(e.getKey(), e.getValue()));
            t.pierce = h.getAbilityPiercing(core);
            t.globalPierce = h.getGlobalPiercing();
            t.bypassLogia = h.isBypassingLogia();
            t.unavoidable = h.isUnavoidable();
        } else {
            // Without an initialized handler only the value found for this hit is kept.
            t.values.add(value(v, base));
        }
        // Only the type of a distinct direct entity is captured, never a pointer into the game.
        Entity direct = src.m_7640_();
        // A direct entity that is the attacker itself is not recorded; only a separate one's
        // registry type is.
        if (direct != null && direct != attacker) {
            t.direct = id(ForgeRegistries.ENTITY_TYPES.getKey(direct.m_6095_()));
        }
        return t;
    }

    private static DamageData.Value value(IDamageSourceHandler.NuDamageValue v, float amount) {
        DamageData.Value g = new DamageData.Value();
        // Values without an ability store an empty id.
        g.ability = v.ability() == null ? "" : id(WyRegistry.ABILITIES.get().getKey(v.ability()));
        g.element = v.element().name();
        // Recorded as reported, UNKNOWN included.
        g.nature = v.hakiNature().name();
        for (SourceType t : SourceType.values()) if (v.hasType(t)) g.types.add(t.name());
        g.amount = amount;
        return g;
    }

    /**
     * After armour has run, teach the residual between the prediction made in
     * the hurt event and the damage actually dealt on the same tick.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent e) {
        if (DryRun.active()) return;
        // Removing the entry means each prediction is consumed by at most one damage event.
        Pending p = PENDING.remove(e.getEntity().m_20148_());
        // No pending prediction means this may be periodic damage, handled separately.
        if (p == null) { dot(e); return; }
        // Absorption hides the real deduction and a prediction under 0.05 would inflate the
        // ratios, so neither is learned.
        if (p.absorbing || p.predicted < 0.05) return;
        if (e.getEntity().m_9236_().m_46467_() != p.tick) return;   // resolved on another tick: stale
        double actual = e.getAmount();

        // Compare the calculator's exact deduction with the real outcome.
        if (p.exact >= 0f) {
            double err = Math.abs(p.exact - actual);
            // Tolerance is 2% of the real amount with a 0.05 floor: real 10 allows 0.2, real 1
            // allows 0.05.
            boolean accept = err <= Math.max(0.05, actual * 0.02);
            // Exact-check accuracy is counted only in the persistent model, even when passive is
            // off.
            DamageData.AbilityStat ca = data.abilities.get(p.ability);
            data.exactN++;
            if (accept) data.exactMatch++;
            if (ca != null) {
                ca.exactN++;
                if (accept) ca.exactMatch++;
                // Relative error; when the real damage is 0, a positive calculator value counts as
                // full error and 0 as none.
                ca.exactErrSum += actual > 0 ? err / actual : (p.exact > 0 ? 1 : 0);
            }
            if (!accept) {
                LoggerFactory.getLogger("psi").info(
                        "[PSI check] MISMATCH {} {}: calculator {} vs real {} ({})",
                        p.ability, p.who, String.format(Locale.ROOT, "%.2f", p.exact),
                        String.format(Locale.ROOT, "%.2f", actual), p.defender);
            }
        }

        for (DamageData bucket : sessionAndPassive()) {
            if (bucket == data && !passive) continue;
            DamageData.Group grp = bucket.defenders.computeIfAbsent(p.defender, k -> new DamageData.Group());
            DamageData.AbilityStat a = bucket.abilities.get(p.ability);
            DamageData.Group att = bucket.attackers.get(p.attacker);
            // Each model is scored before this sample folds in, the way it would predict live.
            double defRatio = bucket.defRatio(p.defender);
            double abR = a == null ? 1 : a.resid(), atR = att == null ? 1 : att.resid();
            if (bucket == data && actual > 0) {
                // The first error uses the defender ratio alone and only once that defender has
                // samples; the second combines defender, ability and attacker.
                if (grp.n > 0) { bucket.errorSum += Math.abs(p.predicted * grp.ratio() - actual) / actual; bucket.errorN++; }
                bucket.errorSum2 += Math.abs(p.predicted * defRatio * abR * atR - actual) / actual;
                bucket.errorN2++;
            }
            if (bucket != data || !grp.locked) {
                grp.n++;
                // The defender ratio divides out the ability and attacker residuals: predicted 8
                // with ability residual 1.25 gives 10, and real 6 adds 0.6; values are clamped to
                // 0..5.
                grp.ratioSum += Mth.m_14008_(actual / (p.predicted * abR * atR), 0, 5);
                grp.toughSum += attr(e.getEntity(), ModAttributes.TOUGHNESS.get());
                grp.armorSum += p.armor;
            }
            // Each residual divides out the other two factors and is clamped to 0.2..5, so one
            // extreme hit cannot dominate a mean.
            if (a != null && (bucket != data || !a.locked)) { a.residN++; a.residSum += Mth.m_14008_(actual / (p.predicted * defRatio * atR), 0.2, 5); }
            if (att != null && (bucket != data || !att.locked)) { att.residN++; att.residSum += Mth.m_14008_(actual / (p.predicted * defRatio * abR), 0.2, 5); }
        }
    }

    /** Damage over time arrives without an ability; credit it to the last ability that hit this entity within 100 ticks. */
    private static void dot(LivingDamageEvent e) {
        if (!passive && session == null) return;
        DamageSource src = e.getSource();
        // A null causing entity is allowed, since periodic damage often has none; only a
        // non-living one is rejected.
        if (src.m_7639_() != null && !(src.m_7639_() instanceof LivingEntity)) return;
        boolean tick = src.m_276093_(DamageTypes.f_268493_) || src.m_276093_(DamageTypes.f_268515_)
                || src.m_276093_(DamageTypes.f_268530_) || src.m_269533_(DamageTypeTags.f_268745_)
                || src.m_276093_(DamageTypes.f_268444_);
        long[] last = LAST_ON.get(e.getEntity().m_20148_());
        // Credits only the listed periodic damage types, and only within 100 ticks of the last
        // ability hit, e.g. a hit at tick 500 covers ticks up to 600.
        if (!tick || last == null || e.getEntity().m_9236_().m_46467_() - last[0] > 100) return;
        for (DamageData bucket : sessionAndPassive()) {
            if (bucket == data && !passive) continue;
            DamageData.AbilityStat a = bucket.abilities.get(LAST_ID.get(e.getEntity().m_20148_()));
            // Only the total periodic damage is summed; no hit count is kept here.
            if (a != null && (bucket != data || !a.locked)) a.dotSum += e.getAmount();
        }
    }

    /** The persistent model, plus the session when one is running. */
    private static DamageData[] sessionAndPassive() {
        // The persistent model is always first, so every loop handles it before the session.
        return session != null ? new DamageData[]{data, session} : new DamageData[]{data};
    }

    // --- Sessions ---

    public static void startSession() {
        session = new DamageData();
        // A session gets the same ceilings as the live model, so its ratios are comparable when
        // folded in.
        refreshLimits(session);
    }

    /**
     * Close the session, fold it into the model and persist. Returns the number of
     * abilities plus defenders measured, or -1 when no session was running.
     */
    public static int stopSession() {
        if (session == null) return -1;
        // Counted before lockIn so the result reflects what the session measured.
        int n = session.abilities.size() + session.defenders.size();
        data.lockIn(session);
        session = null;
        save();
        return n;
    }

    /** The model as it stands, with limits refreshed. */
    public static DamageData snapshot() {
        // Limits are refreshed so the caller sees the current config and attribute ceilings.
        refreshLimits(data);
        return data;
    }
}
