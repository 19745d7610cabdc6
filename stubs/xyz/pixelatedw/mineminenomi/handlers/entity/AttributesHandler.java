/* Stand-in for Mine Mine no Mi's hurt math. MMnM's own hurt handling, which calls handleHurtMath in the game, is not
 * rebuilt (see MineMineNoMiMod); only the guard mixin test calls it, as MMnM would. handleHurtMath first runs the mixin handlers aimed at its HEAD (MixinApplier), then:
 * 1. Ability hits (the source's first damage value with an ability, or an ability source's core defaults) deal 40% of the
 *    listed amount (HIT_SCALE), plus the attacker's bonuses (applyDamageBonuses):
 *    - a FIST value hit with an empty main hand adds the attacker's PUNCH_DAMAGE;
 *    - a Haki value (HARDENING, IMBUING or SPECIAL nature) while the attacker has hardening or imbuing active (advanced
 *      Busoshoku, full-body and infusion count) is multiplied by 1 + 0.35 x Busoshoku exp / the Haki exp limit (exp capped
 *      at the limit);
 *    - the result is multiplied by the attacker's damage multiplier.
 * 2. Every hit is reduced by the target's protection: 3% per point of TOUGHNESS (60% at its ceiling of 20), of which the
 *    hit's piercing (the ability's piercing plus global piercing, 0..1; 1 for the f_268490_ damage type tag) is ignored. */
package xyz.pixelatedw.mineminenomi.handlers.entity;

import java.util.Map;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.loading.MixinApplier;

import xyz.pixelatedw.mineminenomi.abilities.haki.HakiHelper;
import xyz.pixelatedw.mineminenomi.api.damagesources.IDamageSourceHandler;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;
import xyz.pixelatedw.mineminenomi.api.helpers.DamageSourceHelper;
import xyz.pixelatedw.mineminenomi.config.ServerConfig;
import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;
import xyz.pixelatedw.mineminenomi.init.ModAttributes;

public final class AttributesHandler {
    public static final float HIT_SCALE = 0.4f;
    public static final double PROTECTION_PER_TOUGHNESS = 0.03, HAKI_BONUS = 0.35;

    /** The damage target takes from source after Mine Mine no Mi's math. */
    public static float handleHurtMath(DamageSource source, LivingEntity target, float amount) {
        Object[] args = MixinApplier.head(AttributesHandler.class, "handleHurtMath", new Object[] {source, target, amount});
        if (args == null) return amount;
        source = (DamageSource) args[0]; target = (LivingEntity) args[1]; amount = (Float) args[2];
        IDamageSourceHandler.NuDamageValue value = abilityValue(source);
        if (value != null) amount = applyDamageBonuses(source, target, value, amount * HIT_SCALE);
        return afterProtection(source, target, value, amount);
    }

    /** amount with the attacker's bonuses for a hit of the given value (see the rules above); unchanged without a living attacker. */
    public static float applyDamageBonuses(DamageSource source, LivingEntity target, IDamageSourceHandler.NuDamageValue value, float amount) {
        if (!(source.m_7639_() instanceof LivingEntity attacker)) return amount;
        double out = amount;
        if (value != null && value.hasType(SourceType.FIST) && attacker.m_21205_().m_41619_())
            out += attacker.m_21133_(ModAttributes.PUNCH_DAMAGE.get());
        if (value != null && value.hakiNature() != SourceHakiNature.UNKNOWN
                && (HakiHelper.hasHardeningActive(attacker, true, true) || HakiHelper.hasImbuingActive(attacker, true, true))) {
            double limit = Math.max(1, ServerConfig.getHakiExpLimit());
            double exp = HakiCapability.get(attacker).map(h -> (double) h.getBusoshokuHakiExp()).orElse(0.0);
            out *= 1 + HAKI_BONUS * Math.min(exp, limit) / limit;
        }
        IEntityStats stats = EntityStatsCapability.get(attacker).orElse(null);
        if (stats != null) out *= stats.getDamageMultiplier();
        return (float) out;
    }

    /** What the damage values on source's handler would deal to target after the math above (0 without values); no mixin runs. */
    public static float getDamageAfterProtection(DamageSource source, LivingEntity target) {
        IDamageSourceHandler handler = IDamageSourceHandler.getHandler(source);
        if (!handler.isInitialized()) return 0;
        IDamageSourceHandler.NuDamageValue value = abilityValue(source);
        float amount = handler.getTotalDamage();
        if (value != null) amount = applyDamageBonuses(source, target, value, amount * HIT_SCALE);
        return afterProtection(source, target, value, amount);
    }

    private static IDamageSourceHandler.NuDamageValue abilityValue(DamageSource source) {
        IDamageSourceHandler handler = IDamageSourceHandler.getHandler(source);
        if (!handler.isInitialized()) return DamageSourceHelper.initializeDamageValueFromSource(source);
        for (Map.Entry<IDamageSourceHandler.NuDamageValue, Float> e : handler.getDamageValues())
            if (e.getKey().ability() != null) return e.getKey();
        return null;
    }

    private static float afterProtection(DamageSource source, LivingEntity target, IDamageSourceHandler.NuDamageValue value, float amount) {
        IDamageSourceHandler handler = IDamageSourceHandler.getHandler(source);
        double pierce = source.m_269533_(DamageTypeTags.f_268490_) ? 1
                : Math.max(0, Math.min(1, handler.getAbilityPiercing(value == null ? null : value.ability()) + handler.getGlobalPiercing()));
        double protection = PROTECTION_PER_TOUGHNESS * target.m_21133_(ModAttributes.TOUGHNESS.get()) * (1 - pierce);
        return (float) (amount * (1 - protection));
    }

    private AttributesHandler() {}
}
