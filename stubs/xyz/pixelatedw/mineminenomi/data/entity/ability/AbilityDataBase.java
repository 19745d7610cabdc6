/* Stand-in for Mine Mine no Mi's ability data: the equipped instances in equip order, saved by core id with their
 * components' state, so a loaded copy gets its own instances in the same state. Ids no longer registered are dropped. */
package xyz.pixelatedw.mineminenomi.data.entity.ability;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

import xyz.pixelatedw.mineminenomi.api.WyRegistry;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class AbilityDataBase implements IAbilityData {
    private final List<IAbility> equipped = new ArrayList<>();

    @Override public List<IAbility> getEquippedAbilities() { return List.copyOf(equipped); }

    @Override public List<IAbility> getEquippedAbilities(Predicate<IAbility> filter) { return equipped.stream().filter(filter).toList(); }

    @SuppressWarnings("unchecked")
    @Override
    public <A extends IAbility> A getEquippedAbility(AbilityCore<A> core) {
        for (IAbility a : equipped) if (a.getCore() == core) return (A) a;
        return null;
    }

    @Override
    public <A extends IAbility> A equipAbility(AbilityCore<A> core) {
        A a = getEquippedAbility(core);
        if (a == null) { a = core.createAbility(); equipped.add(a); }
        return a;
    }

    @Override public void unequipAbility(AbilityCore<?> core) { equipped.removeIf(a -> a.getCore() == core); }

    @Override
    public CompoundTag serializeNBT() {
        ListTag list = new ListTag();
        for (IAbility a : equipped) list.add(a.save());
        CompoundTag t = new CompoundTag();
        t.m_128365_("equipped", list);
        return t;
    }

    @Override
    public void deserializeNBT(CompoundTag t) {
        equipped.clear();
        ListTag list = t.m_128437_("equipped", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag at = list.m_128728_(i);
            AbilityCore<?> core = WyRegistry.ABILITIES.get().getValue(new ResourceLocation(at.m_128461_("id")));
            if (core == null) continue;
            IAbility a = core.createAbility();
            a.load(at);
            equipped.add(a);
        }
    }
}
