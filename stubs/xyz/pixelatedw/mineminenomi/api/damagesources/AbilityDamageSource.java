/* Stand-in for Mine Mine no Mi's AbilityDamageSource: damage dealt by an ability, remembering its core. */
package xyz.pixelatedw.mineminenomi.api.damagesources;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

public class AbilityDamageSource extends DamageSource {
    private final AbilityCore<?> core;

    public AbilityDamageSource(ResourceKey<DamageType> type, Entity direct, Entity owner, AbilityCore<?> core) {
        super(type, direct, owner);
        this.core = core;
    }

    public AbilityCore<?> getAbilityCore() { return core; }
}
