/* Stand-in for Mine Mine no Mi's IAbility: one entity's instance of an ability core, with its components. */
package xyz.pixelatedw.mineminenomi.api.abilities;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.api.abilities.components.AbilityComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AbilityComponentKey;

public interface IAbility {
    AbilityCore<?> getCore();

    <C extends AbilityComponent> Optional<C> getComponent(AbilityComponentKey<C> key);

    boolean hasComponent(AbilityComponentKey<?> key);

    /** Starts a use by user; false when AbilityUseEvent.Pre was cancelled. */
    boolean use(LivingEntity user);

    /** The core id and the components' state. */
    CompoundTag save();

    void load(CompoundTag tag);
}
