/* Stand-in for Mine Mine no Mi's ability data: the ability instances an entity has equipped, one per core. */
package xyz.pixelatedw.mineminenomi.data.entity.ability;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public interface IAbilityData extends INBTSerializable<CompoundTag> {
    List<IAbility> getEquippedAbilities();

    List<IAbility> getEquippedAbilities(Predicate<IAbility> filter);

    /** The equipped instance of core, or null. */
    <A extends IAbility> A getEquippedAbility(AbilityCore<A> core);

    /** Equips a new instance of core unless one is equipped already; returns the equipped instance. */
    <A extends IAbility> A equipAbility(AbilityCore<A> core);

    void unequipAbility(AbilityCore<?> core);
}
