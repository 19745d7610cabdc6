/* Stand-in for Mine Mine no Mi's damage source factory: ability damage sources of the mineminenomi:ability damage type. */
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.damagesources.AbilityDamageSource;

public final class ModDamageSources {
    public static final ResourceKey<DamageType> ABILITY = new ResourceKey<>(new ResourceLocation("mineminenomi", "ability"));
    private static final ModDamageSources INSTANCE = new ModDamageSources();

    public static ModDamageSources getInstance() { return INSTANCE; }

    /** Damage from core's ability, delivered by direct and caused by owner. */
    public AbilityDamageSource ability(Entity direct, Entity owner, AbilityCore<?> core) {
        return new AbilityDamageSource(ABILITY, direct, owner, core);
    }

    private ModDamageSources() {}
}
