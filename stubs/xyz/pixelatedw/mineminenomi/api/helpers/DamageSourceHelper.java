/* Stand-in for Mine Mine no Mi's DamageSourceHelper: the damage value a source implies when its handler has none. */
package xyz.pixelatedw.mineminenomi.api.helpers;

import net.minecraft.world.damagesource.DamageSource;

import xyz.pixelatedw.mineminenomi.api.damagesources.AbilityDamageSource;
import xyz.pixelatedw.mineminenomi.api.damagesources.IDamageSourceHandler;

public final class DamageSourceHelper {
    /** An ability source gives its core's default value; any other source none (null). The handler is left as it is. */
    public static IDamageSourceHandler.NuDamageValue initializeDamageValueFromSource(DamageSource source) {
        return source instanceof AbilityDamageSource a && a.getAbilityCore() != null ? a.getAbilityCore().getDamageValue() : null;
    }

    private DamageSourceHelper() {}
}
