/*
 * Runs a server-side Haki guard: players raise a frontal guard that drains Haki overuse capacity,
 * softens hits coming from inside a cone in front of them, and can break into a cooldown. Client
 * actions arrive through input(), which feeds raise() and lower(). The damage, knockback and
 * attack event handlers then read and update the same per-player State held in STATES.
 * tickPlayer() enforces the lease and upkeep each tick, and snapshot() and writeVisualState() turn
 * State into NBT for CombatNet to sync. cleanup() must run on logout, death, dimension change and
 * server stop so no entry or speed modifier outlives the player.
 */
package com.gallerio.psi.combat;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import xyz.pixelatedw.mineminenomi.abilities.haki.HakiHelper;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.damagesources.IDamageSourceHandler;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.events.ability.AbilityUseEvent;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiCapability;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;
import xyz.pixelatedw.mineminenomi.init.ModAbilityComponents;
import xyz.pixelatedw.mineminenomi.init.ModEffects;
import xyz.pixelatedw.mineminenomi.init.ModNetwork;
import xyz.pixelatedw.mineminenomi.packets.server.SSyncHakiDataPacket;

public final class CombatRuntime {
    /**
     * Fixed modifier id, so that the guard slowdown added in raise() can be removed by lower()
     * without knowing the modifier instance.
     */
    public static final UUID GUARD_SLOW = UUID.fromString("721ff105-2a26-4bd3-a87c-eb46d0c43eda");

    /**
     * Mutable per-player guard state; all long fields are absolute times from now(), compared
     * against the current time rather than counted down.
     */
    public static final class State {
        /**
         * mustRelease blocks re-raising until a RELEASE input arrives; visualsClient is set once
         * the client sends VISUALS.
         */
        public boolean guard, mustRelease, visualsClient;
        /**
         * The -100 defaults place these events well in the past, so a fresh state allows a first
         * HELLO at once, qualifies for perfectReady, and never matches blockedAt == now in
         * knockback().
         */
        public long upkeepAt, lease, brokenUntil, attackUntil, lastHello = -100, window, noticeUntil, brokenAt = -100, blockedAt = -100, raisedAt = -100, loweredAt = -100, perfectAt = -100;
        /**
         * Decided once in raise(); it stays set for the whole guard, so every qualifying hit in
         * the perfect window is perfect.
         */
        public boolean perfectReady;
        /**
         * Count of inputs in the current rate window that starts at window.
         */
        public int inputs;
        /**
         * Only shown by snapshot() while now <= noticeUntil; the empty default means no notice.
         */
        public String notice = "";
        /**
         * Dimension at creation; tickPlayer() cleans the state up once the player's dimension no
         * longer matches it.
         */
        public ResourceKey<Level> dimension;
        /**
         * Insertion-ordered so the oldest attacker is always first and can be evicted by
         * attacked().
         */
        public final LinkedHashMap<UUID, Threat> threats = new LinkedHashMap<>();
    }
    /**
     * Entity id plus expiry time; the map key holds the UUID used to check the id is still the
     * same entity.
     */
    public record Threat(int id, long until) {}

    /**
     * Keyed by player UUID and used only from server event handlers, with no synchronization.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    /**
     * Creates the entry lazily, so any caller can create state; guarding(), supportsVisuals() and
     * tickPlayer() use STATES.get instead so they never add entries.
     */
    public static State state(ServerPlayer p) {
        return STATES.computeIfAbsent(p.m_20148_(), key -> {
            final var s = new State();
            s.dimension = p.m_9236_().m_46472_();
            return s;
        });
    }

    /**
     * Single clock for every timestamp in State, read from the same server-side source for all
     * players so their times compare.
     */
    public static long now(ServerPlayer p) {
        return p.f_8924_.m_129783_().m_46467_();
    }

    /**
     * Works for any LivingEntity; it is true only for players with an entry whose guard is up.
     */
    public static boolean guarding(LivingEntity entity) {
        final var s = STATES.get(entity.m_20148_());
        return s != null && s.guard;
    }

    /**
     * False while any of the named incapacitating effects is active; tickPlayer() treats false as
     * a reason to clean up completely.
     */
    private static boolean awake(ServerPlayer p) {
        return p.m_6084_() && !p.m_5833_()
                && !p.m_5803_()
                && !p.m_21023_(ModEffects.UNCONSCIOUS.get())
                && !p.m_21023_(ModEffects.HANDCUFFED.get())
                && !p.m_21023_(ModEffects.HANDCUFFED_KAIROSEKI.get())
                && !p.m_21023_(ModEffects.HANDCUFFED_EXPLOSIVE.get());
    }

    public static boolean continuous(IAbility a) {
        return a.getComponent(ModAbilityComponents.CONTINUOUS.get()).map(c -> c.isContinuous()).orElse(false);
    }

    public static boolean charging(IAbility a) {
        return a.getComponent(ModAbilityComponents.CHARGE.get()).map(c -> c.isCharging()).orElse(false);
    }

    /**
     * Classifies by runtime class name and components; null counts as not offensive.
     */
    public static boolean offensive(IAbility a) {
        if(a == null) return false;
        final var n = a.getClass().getName();
        // Among Haki abilities only Haoshoku and emission count as attacks
        if(n.startsWith("xyz.pixelatedw.mineminenomi.abilities.haki.")) return n.endsWith(".HaoshokuHakiAbility") || n.endsWith(".BusoshokuHakiEmissionAbility");
        // This one class is excluded even if it carries an offensive component below.
        if(n.equals("net.blitz.blitzutility.abilities.haki.EffectNullificationAbility")) return false;
        // Any one of these components makes the ability an attack.
        for(final var c : List.of(
                ModAbilityComponents.DAMAGE.get(), ModAbilityComponents.PROJECTILE.get(),
                ModAbilityComponents.EXPLOSION.get(), ModAbilityComponents.HIT_TRIGGER.get(),
                ModAbilityComponents.SWING_TRIGGER.get(), ModAbilityComponents.GRAB.get(),
                ModAbilityComponents.DASH.get(), ModAbilityComponents.REPEATER.get()))
            if(a.hasComponent(c)) return true;
        return false;
    }

    /**
     * Busy means an equipped offensive ability is charging, or is continuous without the MORPH
     * component; either blocks raising the guard.
     */
    public static boolean busy(ServerPlayer p) {
        return AbilityCapability.get(p).map(d -> d.getEquippedAbilities().stream()
                .anyMatch(a -> a != null && offensive(a) && (charging(a) || continuous(a) && !a.hasComponent(ModAbilityComponents.MORPH.get())))).orElse(false);
    }

    /**
     * Returns an empty string when guarding is allowed; otherwise the first failing check, in this
     * order, is the message shown.
     */
    public static String guardProblem(ServerPlayer p) {
        final var s = state(p);
        if(!CombatConfig.GUARD.get()) return "Haki Guard is disabled on this server.";
        if(!awake(p) || !HakiHelper.canEnableHaki(p)) return "You cannot guard while restrained, unconscious or Haki-exhausted.";
        // Remaining ticks are rounded up to whole seconds: 21 ticks left gives (21+19)/20 = 2s, 20
        // gives 1s, 1 gives 1s.
        if(now(p) < s.brokenUntil) return "Guard broken: recover for " + ((s.brokenUntil - now(p)) + 19) / 20 + "s.";
        if(s.mustRelease) return "Release your guard key before raising it again.";
        if(now(p) < s.attackUntil || p.m_6117_() || busy(p)) return "Finish your attack or item use before guarding.";
        final var area = ProtectedAreasData.get(p.m_284548_()).getProtectedArea(p.m_146903_(), p.m_146904_(), p.m_146907_());
        if(area.isPresent() && !area.get().canAbilitiesBeUsed()) return "Haki Guard is restricted in this area.";
        // Requires hardening-level Busoshoku experience and a positive overuse capacity, since all
        // guard costs are charged against that capacity.
        final var learned = HakiCapability.get(p).map(h -> h.getBusoshokuHakiExp() >= HakiHelper.getBusoshokuHardeningExpNeeded(p) && h.getMaxOveruse() > 0).orElse(false);
        return learned ? "" : "Learn basic Armament Haki before using Haki Guard.";
    }

    /**
     * Integer.MAX_VALUE when the capability is missing, so spend() always fails. Example: max
     * overuse 100, fraction 0.08, minimum 5 gives ceil(max(5, 8.0)) = 8.
     */
    public static int startCost(ServerPlayer p) {
        return HakiCapability.get(p).map(h -> (int)Math.ceil(Math.max(CombatConfig.START_MIN.get(), h.getMaxOveruse() * CombatConfig.START_FRACTION.get()))).orElse(Integer.MAX_VALUE);
    }

    /**
     * Charges cost as added overuse, all or nothing: it returns false without changes if the
     * capability is missing, cost is negative, or remaining capacity is short.
     */
    public static boolean spend(ServerPlayer p, int cost) {
        final var h = HakiCapability.get(p).orElse(null);
        // Long arithmetic keeps the check exact for huge costs. Example: max 100, overuse 90, cost
        // 15 leaves 10 < 15, so it fails.
        if(h == null || cost < 0 || h.getMaxOveruse() - (long)h.getHakiOveruse() < cost) return false;
        h.setHakiOveruse((int)Math.min(h.getMaxOveruse(), (long)h.getHakiOveruse() + cost));
        // Runs the Haki overuse check after every charge, then resyncs Haki data to the client.
        HakiHelper.checkForHakiOveruse(p, -1);
        ModNetwork.sendTo(new SSyncHakiDataPacket(p), p);
        return true;
    }

    /**
     * Called for each GUARD input, so holding the key keeps arriving here.
     */
    public static void raise(ServerPlayer p) {
        final var s = state(p);
        // An already raised guard only has its lease renewed, with no extra start cost;
        // tickPlayer() lowers it once the lease passes.
        if(s.guard) { s.lease = now(p) + CombatConfig.LEASE.get(); return; }
        final var reason = guardProblem(p);
        if(!reason.isEmpty()) { notice(p, reason); return; }
        // A failed start payment breaks the guard rather than just refusing, putting the player
        // into break cooldown and requiring a key release.
        if(!spend(p, startCost(p))) { breakGuard(p); return; }
        if(!HakiHelper.canEnableHaki(p)) { breakGuard(p); return; }
        // A perfect guard is only possible if the guard was down for at least 10 ticks
        s.guard = true; s.raisedAt = now(p); s.perfectReady = now(p) - s.loweredAt >= 10; s.upkeepAt = now(p) + 20; s.lease = now(p) + CombatConfig.LEASE.get();
        final var speed = p.m_21051_(Attributes.f_22279_);
        // The old modifier is removed first so it never stacks. MULTIPLY_TOTAL with SLOW-1 scales
        // speed by SLOW: SLOW 0.6 adds -0.4, leaving 60% speed.
        if(speed != null) { speed.m_22120_(GUARD_SLOW); speed.m_22118_(new AttributeModifier(GUARD_SLOW, "Haki Guard", CombatConfig.SLOW.get() - 1, AttributeModifier.Operation.MULTIPLY_TOTAL)); }
        p.m_6858_(false);
        CombatNet.around(p);
    }

    /**
     * release true means the client let go of the key, which clears mustRelease; internal drops
     * pass false so the block stays.
     */
    public static void lower(ServerPlayer p, boolean release) {
        final var s = state(p); final var was = s.guard; if(was) s.loweredAt = now(p); s.guard = false; s.lease = 0;
        if(release) s.mustRelease = false;
        // The speed modifier is removed even when no guard was up, so cleanup always leaves the
        // attribute clear.
        final var a = p.m_21051_(Attributes.f_22279_); if(a != null) a.m_22120_(GUARD_SLOW);
        // Nearby clients are told only if a guard actually went down.
        if(was) CombatNet.around(p);
    }

    /**
     * Sets cooldown and mustRelease after lower() and leaves both in place; guardProblem() then
     * refuses raising until BREAK_TICKS pass and RELEASE arrives.
     */
    public static void breakGuard(ServerPlayer p) {
        final var s = state(p);
        s.brokenAt = now(p);
        s.brokenUntil = now(p) + CombatConfig.BREAK_TICKS.get();
        lower(p, false);
        s.mustRelease = true;
        notice(p, "Haki Guard broken! Release your guard key and recover.");
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12347_, SoundSource.PLAYERS, 0.8f, 0.75f);
    }

    /**
     * Suppresses resending the same message while it is still shown; a new text or an expired one
     * is sent and lasts 35 ticks.
     */
    private static void notice(ServerPlayer p, String message) {
        final var s = state(p);
        if(!s.notice.equals(message) || now(p) > s.noticeUntil) {
            s.notice = message;
            s.noticeUntil = now(p) + 35;
            CombatNet.send(p);
        }
    }

    /**
     * RELEASE is handled before the rate limit, so it is never dropped; it syncs only if a guard
     * or a release block was cleared.
     */
    public static void input(ServerPlayer p, CombatNet.Action action) {
        final var s = state(p); final var time = now(p);
        if(action == CombatNet.Action.RELEASE) { final var changed = s.guard || s.mustRelease; lower(p, true); if(changed) CombatNet.send(p); return; }
        // At most 24 inputs per 20-tick window
        if(time - s.window >= 20) { s.window = time; s.inputs = 0; }
        // Example: at most 24 inputs per window; the 25th in a window and all after it are dropped
        // until 20 ticks pass and the count resets.
        if(++s.inputs > 24) return;
        if(action == CombatNet.Action.VISUALS) { s.visualsClient = true; return; }
        // HELLO answers with a full sync at most once per 40 ticks.
        if(action == CombatNet.Action.HELLO) { if(time - s.lastHello < 40) return; s.lastHello = time; CombatNet.send(p); return; }
        if(action == CombatNet.Action.GUARD) raise(p);
    }

    /**
     * Decides whether a hit can be guarded: it needs a living attacker other than the player, a
     * damage type outside the listed exclusions, and a handler that is neither unavoidable nor
     * internal.
     */
    public static boolean incoming(ServerPlayer p, DamageSource d) {
        final var attacker = d.m_7639_();
        if(!(attacker instanceof LivingEntity) || attacker == p) return false;
        if(d.m_269533_(DamageTypeTags.f_268738_) || d.m_276093_(DamageTypes.f_268671_) || d.m_276093_(DamageTypes.f_268468_)
                || d.m_276093_(DamageTypes.f_268546_) || d.m_276093_(DamageTypes.f_268722_) || d.m_276093_(DamageTypes.f_268441_)
                || d.m_276093_(DamageTypes.f_268515_) || d.m_276093_(DamageTypes.f_268493_) || d.m_276093_(DamageTypes.f_268444_)) return false;
        final var handler = IDamageSourceHandler.getHandler(d);
        if(handler.isUnavoidable() || handler.hasType(SourceType.INTERNAL)) return false;
        // The origin is the source's own position, else the position of its direct entity when
        // that differs from the attacker, else the attacker's.
        var from = d.m_7270_();
        if(d.m_7640_() != null && d.m_7640_() != attacker) from = d.m_7640_().m_20182_();
        if(from == null) from = attacker.m_146892_();
        var delta = from.m_82546_(p.m_146892_());
        // For a moving projectile its reversed velocity replaces the position offset, pointing
        // back along its path.
        if(d.m_7640_() instanceof Projectile projectile && projectile.m_20184_().m_82556_() > 1.0E-3D)
            delta = projectile.m_20184_().m_82490_(-1.0D);
        // A near-zero direction cannot be compared to the look vector, so such hits are never
        // guarded.
        if(delta.m_82556_() <= 1.0E-3D) return false;
        // The hit must come from inside the guard cone in front of the player
        return p.m_20154_().m_82526_(delta.m_82541_()) >= Math.cos(Math.toRadians(CombatConfig.CONE.get() / 2.0D));
    }

    /**
     * Returns damage unchanged unless the target is a guarding player taking finite, positive
     * damage from the cone.
     */
    public static float reduce(LivingEntity entity, DamageSource d, float damage) {
        if(!(entity instanceof ServerPlayer p) || !guarding(p) || damage <= 0 || !Float.isFinite(damage) || !incoming(p, d)) return damage;
        final var s = state(p); final var reason = guardProblem(p);
        // A guard that became invalid since the last tick is dropped here and the hit lands in
        // full.
        if(!reason.isEmpty()) { lower(p, false); return damage; }
        final var h = HakiCapability.get(p).orElse(null);
        if(h == null) return damage;
        final var time = now(p);
        // Perfect: the guard was lowered long enough and the hit lands within PERFECT_TICKS of
        // raising. No Haki is spent. Example: reduction 0.8 turns 10 damage into 2.
        if(s.perfectReady && CombatConfig.PERFECT_TICKS.get() > 0 && time - s.raisedAt <= CombatConfig.PERFECT_TICKS.get()) {
            final var perfect = (float)(damage * (1.0D - CombatConfig.PERFECT_REDUCTION.get()));
            s.blockedAt = time; s.perfectAt = time; perfectEffects(p, d); CombatNet.send(p); CombatNet.visual(p);
            return perfect;
        }
        final var available = Math.max(0, h.getMaxOveruse() - h.getHakiOveruse());
        // CombatMath.block returns reduced damage, a Haki cost and whether the guard breaks, given
        // the current capacity.
        final var block = CombatMath.block(damage, CombatConfig.REDUCTION.get(), h.getMaxOveruse(), available, CombatConfig.HIT_FRACTION.get(), CombatConfig.HIT_MIN.get(), CombatConfig.HIT_COST.get());
        float result = damage;
        // Damage is reduced only if the cost is positive and paid in full; blockedAt marks the
        // tick for knockback().
        if(block.cost() > 0 && spend(p, block.cost())) {
            result = (float)block.damage(); s.blockedAt = now(p);
            p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.55f, 1.3f);
        }
        // A break is applied even when the reduction could not be paid for.
        if(block.broken()) breakGuard(p);
        CombatNet.send(p); CombatNet.visual(p);
        return result;
    }

    /**
     * Applies perfect-guard feedback: sounds, a notice, and for a living attacker a stagger.
     */
    private static void perfectEffects(ServerPlayer p, DamageSource d) {
        final var l = p.m_284548_();
        l.m_5594_(null, p.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.45f, 1.9f);
        l.m_5594_(null, p.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.9f, 0.8f);
        notice(p, "PERFECT GUARD");
        if(d.m_7639_() instanceof LivingEntity attacker && attacker != p) {
            final var ticks = CombatConfig.STAGGER_TICKS.get();
            // A STAGGER_TICKS of zero or less skips both effects.
            if(ticks > 0) {
                attacker.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 2, false, true));
                attacker.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 1, false, true));
            }
            // Only direct attackers, not projectile shooters, are pushed back, and only when
            // close.
            if(d.m_7640_() == attacker && attacker.m_20280_(p) < 36)
                attacker.m_147240_(0.6D, p.m_20185_() - attacker.m_20185_(), p.m_20189_() - attacker.m_20189_());
            if(attacker instanceof ServerPlayer ap) ap.m_5661_(Component.m_237113_("§cPerfectly guarded — you're staggered!"), true);
        }
    }

    /**
     * Fires in the same tick as the hurt event; it acts only when reduce() blocked on this exact
     * tick, cancelling knockback after a perfect guard and scaling it by 1-KNOCKBACK otherwise.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public void knockback(LivingKnockBackEvent e) {
        if(e.getEntity() instanceof ServerPlayer p) {
            final var s = STATES.get(p.m_20148_());
            if(s == null || s.blockedAt != now(p)) return;
            if(s.perfectAt == s.blockedAt) e.setCanceled(true);
            else e.setStrength((float)(e.getStrength() * (1.0D - CombatConfig.KNOCKBACK.get())));
        }
    }

    /**
     * LOWEST priority so the guard reduces the amount after other handlers have changed it, and
     * never undoes a cancel.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void guardDamage(LivingHurtEvent e) {
        if(!e.isCanceled()) e.setAmount(reduce(e.getEntity(), e.getSource(), e.getAmount()));
    }

    /**
     * Records threats from damage that is actually dealt; removing and re-putting moves a repeat
     * attacker to the newest position, and each entry expires after 200 ticks.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void attacked(LivingDamageEvent e) {
        if(!e.isCanceled() && !(e.getAmount() <= 0) && e.getEntity() instanceof ServerPlayer p && e.getSource().m_7639_() instanceof LivingEntity t && t != p) {
            // Keep the four most recent attackers, newest last
            final var s = state(p); s.threats.remove(t.m_20148_()); s.threats.put(t.m_20148_(), new Threat(t.m_19879_(), now(p) + 200));
            // Evicts from the head, the oldest attacker, until four remain.
            while(s.threats.size() > 4) { final var k = s.threats.keySet().iterator().next(); s.threats.remove(k); }
            CombatNet.send(p);
        }
    }

    /**
     * Any attack, item use or offensive ability drops the guard, forces a key release, and blocks
     * raising for 8 ticks.
     */
    public static void offense(ServerPlayer p) {
        final var s = state(p); s.attackUntil = now(p) + 8;
        if(s.guard) { lower(p, false); s.mustRelease = true; CombatNet.send(p); }
    }

    /**
     * HIGH priority so the guard drops before lower-priority handlers see the attack.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void attack(AttackEntityEvent e) {
        if(e.getEntity() instanceof ServerPlayer p) offense(p);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void use(PlayerInteractEvent.RightClickItem e) {
        if(e.getEntity() instanceof ServerPlayer p) offense(p);
    }

    /**
     * Cancels blocked casts with a notice; allowed offensive casts still drop the guard.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void cast(AbilityUseEvent.Pre e) {
        if(!(e.getEntity() instanceof ServerPlayer p)) return;
        if(castBlocked(p, e.getAbility())) {
            e.setCanceled(true);
            notice(p, "You can't use abilities while guarding. Lower your guard first.");
            return;
        }
        if(offensive(e.getAbility())) offense(p);
    }

    /**
     * While guarding with NO_ABILITIES on, every ability except continuous ones is refused.
     */
    public static boolean castBlocked(ServerPlayer p, IAbility a) {
        return CombatConfig.NO_ABILITIES.get() && guarding(p) && a != null && !continuous(a);
    }

    @SubscribeEvent
    public void tick(TickEvent.PlayerTickEvent e) {
        if(e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p) tickPlayer(p);
    }

    /**
     * Only players with an entry are processed; a dimension mismatch or being incapacitated ends
     * in full cleanup.
     */
    public static void tickPlayer(ServerPlayer p) {
        final var s = STATES.get(p.m_20148_()); if(s == null) return;
        final var time = now(p);
        if(s.dimension != p.m_9236_().m_46472_() || !awake(p)) { cleanup(p); return; }
        if(s.guard) {
            // An expired lease means no GUARD input arrived in time; the guard is lowered, not
            // broken.
            if(!CombatConfig.GUARD.get() || time > s.lease || !guardProblem(p).isEmpty()) { lower(p, false); CombatNet.send(p); }
            else {
                p.m_6858_(false);
                if(time >= s.upkeepAt) {
                    s.upkeepAt = time + 20;
                    // Upkeep is charged once per 20 ticks with the same formula as startCost;
                    // failure to pay breaks the guard.
                    final var cost = HakiCapability.get(p).map(h -> (int)Math.ceil(Math.max(CombatConfig.UPKEEP_MIN.get(), h.getMaxOveruse() * CombatConfig.UPKEEP_FRACTION.get()))).orElse(Integer.MAX_VALUE);
                    if(!spend(p, cost) || !HakiHelper.canEnableHaki(p)) breakGuard(p);
                }
            }
        }
        // Threats past their expiry are dropped every tick, guarding or not.
        s.threats.entrySet().removeIf(entry -> entry.getValue().until < time);
        // A periodic full sync every 20 ticks of the player's own tick count.
        if(p.f_19797_ % 20 == 0) CombatNet.send(p);
    }

    /**
     * Filters threats to live entities in the same level, within range and in the player's line of
     * sight.
     */
    static boolean seen(ServerPlayer p, LivingEntity t) {
        return t.m_6084_() && t.m_9236_() == p.m_9236_() && !t.m_20177_(p) && t.m_20280_(p) <= 4096 && p.m_142582_(t);
    }

    /**
     * True only after the client announced it with a VISUALS input.
     */
    public static boolean supportsVisuals(ServerPlayer p) {
        final var s = STATES.get(p.m_20148_()); return s != null && s.visualsClient;
    }

    public static CompoundTag visualSnapshot(ServerPlayer p) {
        final var n = new CompoundTag();
        n.m_128405_("id", p.m_19879_());
        n.m_128362_("uuid", p.m_20148_());
        writeVisualState(n, p);
        return n;
    }

    /**
     * Visuals stay active while guarding and for 16 ticks after a break.
     */
    private static boolean visualActive(ServerPlayer p) {
        final var s = STATES.get(p.m_20148_());
        return s != null && p.m_6084_() && (s.guard || now(p) - s.brokenAt < 16);
    }

    /**
     * Times are sent raw and also as ticks elapsed, clamped to 0..1000 so old or future values fit
     * an int.
     */
    private static void writeVisualState(CompoundTag n, ServerPlayer p) {
        final var s = state(p); final var time = now(p);
        n.m_128379_("guard", s.guard);
        n.m_128405_("breakTicks", (int)Math.max(0, s.brokenUntil - time));
        n.m_128356_("raisedAt", s.raisedAt);
        n.m_128405_("sinceRaise", (int)Math.max(0, Math.min(1000, time - s.raisedAt)));
        n.m_128356_("blockedAt", s.blockedAt);
        n.m_128405_("sinceBlock", (int)Math.max(0, Math.min(1000, time - s.blockedAt)));
        n.m_128356_("perfectAt", s.perfectAt);
        n.m_128405_("sincePerfect", (int)Math.max(0, Math.min(1000, time - s.perfectAt)));
        n.m_128356_("brokenAt", s.brokenAt);
        n.m_128405_("sinceBreak", (int)Math.max(0, Math.min(1000, time - s.brokenAt)));
    }

    /**
     * Builds the player's full client view: own visual state, config, the current notice, visible
     * threats and nearby guards.
     */
    public static CompoundTag snapshot(ServerPlayer p) {
        final var s = state(p); final var now = now(p); final var n = new CompoundTag();
        writeVisualState(n, p);
        n.m_128379_("guardEnabled", CombatConfig.GUARD.get());
        n.m_128347_("reduction", CombatConfig.REDUCTION.get());
        n.m_128359_("notice", now <= s.noticeUntil ? s.notice : "");
        final var threats = new ListTag();
        for(final var entry : s.threats.entrySet()) {
            final var e = p.m_9236_().m_6815_(entry.getValue().id);
            // The stored id is used only if the entity under it still has the recorded UUID and is
            // seen.
            if(e instanceof LivingEntity t && t.m_20148_().equals(entry.getKey()) && seen(p, t)) {
                final var tag = new CompoundTag(); tag.m_128362_("uuid", entry.getKey()); tag.m_128405_("id", t.m_19879_()); threats.add(tag);
            }
        }
        n.m_128365_("threats", threats);
        final var guards = new ListTag();
        for(final var other : p.m_284548_().m_6907_()) {
            // Guarding players are always listed; non-guarding ones only when this client supports
            // visuals and they recently broke. Both checks need an existing entry, so
            // writeVisualState() never creates one. At most 32 are listed.
            if(other != p && (guarding(other) || supportsVisuals(p) && visualActive(other)) && other.m_20280_(p) <= 2304 && !other.m_20177_(p) && p.m_142582_(other) && guards.size() < 32) {
                final var guardTag = new CompoundTag();
                guardTag.m_128405_("id", other.m_19879_()); guardTag.m_128362_("uuid", other.m_20148_());
                writeVisualState(guardTag, other);
                guards.add(guardTag);
            }
        }
        n.m_128365_("guards", guards);
        return n;
    }

    /**
     * Does nothing for players without state, so repeated calls from several events are harmless.
     */
    public static void cleanup(ServerPlayer p) {
        if(!STATES.containsKey(p.m_20148_())) return;
        // Passing true also clears mustRelease and always removes the speed modifier.
        lower(p, true);
        final var s = state(p); s.threats.clear();
        CombatNet.send(p);
        // The entry is removed last, after lower() and the final sync have used it.
        STATES.remove(p.m_20148_());
    }

    @SubscribeEvent public void logout(PlayerEvent.PlayerLoggedOutEvent e) { if(e.getEntity() instanceof ServerPlayer p) cleanup(p); }
    @SubscribeEvent public void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { if(e.getEntity() instanceof ServerPlayer p) cleanup(p); }
    /**
     * LOWEST priority and the cancel check make cleanup run only for deaths that actually happen.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public void death(LivingDeathEvent e) { if(!e.isCanceled() && e.getEntity() instanceof ServerPlayer p) cleanup(p); }
    /**
     * Cleans up each online player, then clears anything left over.
     */
    @SubscribeEvent public void stop(ServerStoppingEvent e) { for(final var p : e.getServer().m_6846_().m_11314_()) cleanup(p); STATES.clear(); }
}
