/* Stand-in for Mine Mine no Mi's HakiHelper: reads an entity's Haki states from its Haki data (entities without Haki data
 * have none active), and the rules of Haki use:
 * - Hardening needs Busoshoku experience of 10% of the server's Haki experience limit (10 of 100 by default).
 * - Haki can be enabled unless the entity has no Haki data or is exhausted.
 * - When overuse reaches the maximum (a maximum above 0), the entity is exhausted for the given ticks (200 when the
 *   given number is negative) and every active Haki state is switched off. Exhaustion wears off by one each server tick. */
package xyz.pixelatedw.mineminenomi.abilities.haki;

import net.minecraft.world.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.config.ServerConfig;
import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiCapability;
import xyz.pixelatedw.mineminenomi.data.entity.haki.IHakiData;

public final class HakiHelper {
    public static final int DEFAULT_EXHAUSTION_TICKS = 200;

    /** Hardening is active; with orFullbody / orAdvanced, full-body hardening / advanced Busoshoku count too. */
    public static boolean hasHardeningActive(LivingEntity e, boolean orFullbody, boolean orAdvanced) {
        IHakiData h = HakiCapability.get(e).orElse(null);
        return h != null && (h.isHardeningActive() || orFullbody && h.isBusoFullbodyActive() || orAdvanced && h.isAdvancedBusoActive());
    }

    /** Imbuing is active; with orAdvanced / orInfusion, advanced Busoshoku / infusion count too. */
    public static boolean hasImbuingActive(LivingEntity e, boolean orAdvanced, boolean orInfusion) {
        IHakiData h = HakiCapability.get(e).orElse(null);
        return h != null && (h.isImbuingActive() || orAdvanced && h.isAdvancedBusoActive() || orInfusion && h.isInfusionActive());
    }

    public static boolean hasBusoFullbodyActive(LivingEntity e) { return HakiCapability.get(e).map(IHakiData::isBusoFullbodyActive).orElse(false); }

    public static boolean hasAdvancedBusoActive(LivingEntity e) { return HakiCapability.get(e).map(IHakiData::isAdvancedBusoActive).orElse(false); }

    public static boolean hasInfusionActive(LivingEntity e) { return HakiCapability.get(e).map(IHakiData::isInfusionActive).orElse(false); }

    public static boolean canEnableHaki(LivingEntity e) { return HakiCapability.get(e).map(h -> h.getExhaustion() <= 0).orElse(false); }

    public static float getBusoshokuHardeningExpNeeded(LivingEntity e) { return (float) (ServerConfig.getHakiExpLimit() * 0.1); }

    /** Exhausts the entity for exhaustionTicks (negative: the default) when its overuse has reached its maximum. */
    public static void checkForHakiOveruse(LivingEntity e, int exhaustionTicks) {
        IHakiData h = HakiCapability.get(e).orElse(null);
        if (h == null || h.getMaxOveruse() <= 0 || h.getHakiOveruse() < h.getMaxOveruse()) return;
        h.setExhaustion(exhaustionTicks < 0 ? DEFAULT_EXHAUSTION_TICKS : exhaustionTicks);
        h.setHardeningActive(false);
        h.setImbuingActive(false);
        h.setBusoFullbodyActive(false);
        h.setAdvancedBusoActive(false);
        h.setInfusionActive(false);
    }

    private HakiHelper() {}
}
