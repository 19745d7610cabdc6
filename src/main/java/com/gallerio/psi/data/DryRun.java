/*
 * Computes what a recorded move would deal from one player to another without harming either. run
 * builds fake-player copies carrying each player's saved data, attributes and switched-on
 * continuous moves, rebuilds an ability damage source from the stored template scaled to the
 * move's listed base, and fires it at the defender copy. Three lowest-priority listeners follow
 * that hit through the attack, hurt and damage steps, record progress in static fields, and cancel
 * it at the damage step. The static target field is both the busy lock and the listeners' filter,
 * so it is set just before the hit and cleared in finally.
 */
package com.gallerio.psi.data;

import com.gallerio.psi.PsiMod;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.api.WyRegistry;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;
import xyz.pixelatedw.mineminenomi.api.damagesources.AbilityDamageSource;
import xyz.pixelatedw.mineminenomi.api.damagesources.IDamageSourceHandler;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceElement;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;
import xyz.pixelatedw.mineminenomi.handlers.entity.AttributesHandler;
import xyz.pixelatedw.mineminenomi.init.ModAbilityComponents;
import xyz.pixelatedw.mineminenomi.init.ModDamageSources;

/** Replays a move's recorded damage template from a stand-in copy of the
 *  attacker onto a stand-in copy of the defender, and reads the damage the
 *  defender would take without applying it. */
@Mod.EventBusSubscriber(modid = PsiMod.ID)
public final class DryRun {

    private DryRun() {}

    /**
     * error is non-null only for failures, and then the other fields are placeholders; blocked
     * means the damage step never produced an uncancelled amount, and fin is then 0.
     */
    public record Result(String move, float listed, int hitsPerUse,
                         float afterMmnm, float fin, boolean blocked, String error) {
        static Result error(String e) {
            return new Result("", 0, 1, 0, 0, false, e);
        }
    }

    /** fixed identities for the attacker and defender stand-ins */
    private static final UUID ATT = UUID.fromString("5f1c0c6e-0000-4000-8000-00000000a771");
    private static final UUID DEF = UUID.fromString("5f1c0c6e-0000-4000-8000-00000000def1");

    /** the stand-in taking the test hit; non-null while a run is in progress */
    private static Entity target;

    /** damage amount seen at the damage step, -1 if none */
    private static float captured;

    /** the furthest step the test hit reached without being cancelled:
     *  1 = attack, 2 = hurt, 3 = damage */
    private static int reached;

    /** true while a dry run is in progress */
    public static boolean active() { return target != null; }

    /** a copy of a real player that takes the test hit instead */
    private static final class Standin extends FakePlayer {
        Standin(ServerLevel level, GameProfile profile) { super(level, profile); }

        /** never invulnerable to the test hit */
        public boolean m_6673_(DamageSource source) { return false; }

        /** may harm any player */
        public boolean m_7099_(Player other) { return true; }
    }

    public static Result run(ServerPlayer attacker, ServerPlayer defender, String ability) {
        // Refuses a second run while one is in progress, including one started from a listener
        // during the hit.
        if (active()) return Result.error("Busy, try again.");
        DamageData.AbilityStat a = Recorder.data.abilities.get(ability);
        if (a == null || a.template == null || a.template.values.isEmpty())
            return Result.error("No real hit of this move recorded since PSI 1.9.4. "
                    + "Use it once on anything (a mob is fine), then try again.");

        AbilityCore<?> issuer = WyRegistry.ABILITIES.get().getValue(new ResourceLocation(ability));
        if (issuer == null) return Result.error("Unknown move " + ability);

        ServerLevel level = defender.m_284548_();

        ServerPlayer att = standin(attacker, ATT, "psi_calc_att");
        ServerPlayer def = standin(defender, DEF, "psi_calc_def");
        att.m_6034_(attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_());
        def.m_6034_(defender.m_20185_(), defender.m_20186_(), defender.m_20189_());

        // a move with a delivering entity hits through it, owned by the attacker
        DamageData.Template t = a.template;
        Entity direct = att;
        // If the type id is unknown or no entity is created, the attacker copy itself stays the
        // direct source.
        if (t.direct != null) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(t.direct));
            Entity proj = type == null ? null : type.m_20615_(level);
            if (proj != null) {
                proj.m_6034_(att.m_20185_(), att.m_20188_(), att.m_20189_());
                // Only Projectile subclasses get the owner link; other delivering entities act as
                // the direct source without it.
                if (proj instanceof Projectile p) p.m_5602_(att);
                direct = proj;
            }
        }

        // The owner is always the attacker copy, also when direct is a delivering entity, so
        // protection sees the copy's attributes and moves.
        AbilityDamageSource source = ModDamageSources.getInstance().ability(direct, att, issuer);
        IDamageSourceHandler handler = IDamageSourceHandler.getHandler(source);

        double listed = a.base();
        // scale the template's values so they sum to the listed base,
        // keeping their proportions
        float current = t.total();
        // Example: listed 30 and template values 10 and 5 (total 15) give scale 2, so 20 and 10
        // are added and amount is 30. If either the total or the listed base is 0, the recorded
        // amounts are used unscaled.
        float scale = current > 0 && listed > 0 ? (float) (listed / current) : 1f;
        float amount = 0;
        for (DamageData.Value v : t.values) {
            AbilityCore<?> core = v.ability.isEmpty() ? null
                    : WyRegistry.ABILITIES.get().getValue(new ResourceLocation(v.ability));
            List<SourceType> types = new ArrayList<>();
            // valueOf throws for a name the enum lacks; this happens before target is set, so the
            // exception leaves run instead of becoming an error Result.
            for (String ty : v.types) types.add(SourceType.valueOf(ty));
            float amt = v.amount * scale;
            handler.addDamage(amt, new IDamageSourceHandler.NuDamageValue(core,
                    SourceElement.valueOf(v.element), SourceHakiNature.valueOf(v.nature),
                    types.toArray(new SourceType[0])));
            // amount is what is actually passed to the hit, equal to listed after scaling up
            // to float rounding.
            amount += amt;
        }
        if (t.pierce > 0) handler.addAbilityPiercing(t.pierce, issuer);
        if (t.globalPierce > 0) handler.addGlobalPiercing(t.globalPierce);
        if (t.bypassLogia) handler.bypassLogia();
        if (t.unavoidable) handler.setUnavoidable();

        // damage left after the mod's own protection handling
        float afterMmnm = AttributesHandler.getDamageAfterProtection(source, def);

        // Setting target arms the listeners and the busy lock; -1 and 0 mark that nothing has been
        // seen yet.
        target = def; captured = -1; reached = 0;
        try {
            def.f_19802_ = 0;
            // Forge posts the attack, hurt and damage events synchronously inside this call, so
            // the listeners below have filled captured and reached by the time it returns.
            def.m_6469_(source, amount);
        } catch (Throwable e) {
            return Result.error("Calculation failed: " + e);
        } finally {
            // Cleared even when the hit throws; otherwise active() would stay true and every later
            // run would answer busy.
            target = null;
        }
        // captured stays -1 when the damage step never ran or arrived already cancelled by another
        // handler.
        boolean blocked = captured < 0;
        // reached below 3 means the hit stopped earlier and is reported as an error; reached 3
        // with nothing captured is returned as a blocked result with fin 0.
        if (blocked && reached < 3)
            return Result.error("Test hit was stopped before damage (" + (reached == 0
                    ? "never reached the attack step: vanilla/claim protection"
                    : reached == 1 ? "cancelled at the attack step: a mod or claim blocked it"
                    : "cancelled at the hurt step") + "). Not a real result; tell Orwin.");
        float fin = blocked ? 0f : captured;
        return new Result(issuer.getLocalizedName().getString(), (float) listed,
                (int) Math.round(a.hitsPerUse()), afterMmnm, fin, blocked, null);
    }

    /** record which step the test hit reached; a cancelled attack or hurt
     *  stops it before the damage step and is read as a failed test */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void sawAttack(LivingAttackEvent e) {
        // LOWEST priority with receiveCanceled runs after other handlers and still sees cancelled
        // events; only uncancelled ones advance reached, and max keeps it from moving backward.
        if (target != null && e.getEntity() == target && !e.isCanceled()) reached = Math.max(reached, 1);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void sawHurt(LivingHurtEvent e) {
        if (target != null && e.getEntity() == target && !e.isCanceled()) reached = Math.max(reached, 2);
    }

    /** stop the test hit at the damage step and keep its amount */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void capture(LivingDamageEvent e) {
        if (target == null || e.getEntity() != target) return;
        reached = 3;
        // Read at lowest priority, so the amount includes every other handler's changes.
        if (!e.isCanceled()) captured = e.getAmount();
        // Cancelled every time, even when no other handler did, so the defender copy never loses
        // health.
        e.setCanceled(true);
    }

    /** a fake player carrying the real player's saved data, attributes and
     *  switched-on moves */
    private static ServerPlayer standin(ServerPlayer real, UUID id, String name) {
        Standin fake = new Standin(real.m_284548_(), new GameProfile(id, name));
        // The real player's saved data is copied into a tag, and its UUID is removed before
        // loading so the copy keeps its own fixed identity.
        CompoundTag g = real.m_20240_(new CompoundTag());
        g.m_128473_("UUID");
        fake.m_20258_(g);
        // no invulnerability, spawn protection or creative mode on the copy
        fake.m_150110_().f_35934_ = false;
        ObfuscationReflectionHelper.setPrivateValue(ServerPlayer.class, fake, 0, "f_8921_");
        fake.m_150110_().f_35937_ = false;
        // For every registered attribute present on both players, the base value is copied, then
        // the copy's modifiers are cleared and the real player's added; the ArrayList snapshot
        // avoids removing while iterating.
        for (Attribute a : ForgeRegistries.ATTRIBUTES) {
            AttributeInstance ra = real.m_21051_(a), fa = fake.m_21051_(a);
            if (ra != null && fa != null) {
                fa.m_22100_(ra.m_22115_());
                for (AttributeModifier m : new ArrayList<>(fa.m_22122_()))
                    fa.m_22130_(m);
                for (AttributeModifier m : ra.m_22122_())
                    fa.m_22118_(m);
            }
        }
        copySwitchedOn(real, fake);
        fake.m_21153_(real.m_21223_());
        fake.m_7911_(0f);
        fake.m_20225_(true);
        return fake;
    }

    /** cached reflective handle to ContinuousComponent.isContinuous */
    private static Field continuousField;

    /** turn on the copy's continuous moves that are on for the real player */
    private static void copySwitchedOn(ServerPlayer real, ServerPlayer fake) {
        // Without both ability capabilities, no moves are switched on for the copy.
        IAbilityData from = AbilityCapability.get(real).orElse(null);
        IAbilityData to = AbilityCapability.get(fake).orElse(null);
        if (from == null || to == null) return;
        // Any reflection or access failure is swallowed and ends the loop, leaving on only the
        // moves set before it.
        try {
            // Looked up once and reused; if the lookup fails, the field stays null and is retried
            // on the next call.
            if (continuousField == null) {
                continuousField = ContinuousComponent.class.getDeclaredField("isContinuous");
                continuousField.setAccessible(true);
            }
            for (IAbility ab : from.getEquippedAbilities()) {
                boolean on = ab.getComponent(ModAbilityComponents.CONTINUOUS.get())
                        .map(ContinuousComponent::isContinuous)
                        .orElse(false);
                if (!on) continue;
                // Matched by ability core; moves the copy does not have equipped are skipped.
                IAbility other = to.getEquippedAbility(ab.getCore());
                if (other == null) continue;
                Optional<ContinuousComponent> comp = other.getComponent(
                        ModAbilityComponents.CONTINUOUS.get());
                if (comp.isPresent()) continuousField.setBoolean(comp.get(), true);
            }
        } catch (Throwable ignored) {}
    }
}
