/* Stand-in for Mine Mine no Mi's ability base class: an instance made by its core with a fresh component for each of the
 * core's component keys. A use posts AbilityUseEvent.Pre; unless it is cancelled, a continuous ability is switched on or
 * off, else a charge ability starts or releases its charge, and a server player's data is synced to his client. */
package xyz.pixelatedw.mineminenomi.api.abilities;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

import xyz.pixelatedw.mineminenomi.api.abilities.components.AbilityComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AbilityComponentKey;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ChargeComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;
import xyz.pixelatedw.mineminenomi.api.events.ability.AbilityUseEvent;
import xyz.pixelatedw.mineminenomi.init.ModAbilityComponents;
import xyz.pixelatedw.mineminenomi.init.ModNetwork;

public class Ability implements IAbility {
    private final AbilityCore<?> core;
    private final Map<AbilityComponentKey<?>, AbilityComponent> components = new LinkedHashMap<>();

    public Ability(AbilityCore<?> core) {
        this.core = core;
        for (AbilityComponentKey<?> key : core.getComponents()) components.put(key, key.create());
    }

    @Override public AbilityCore<?> getCore() { return core; }

    @SuppressWarnings("unchecked")
    @Override public <C extends AbilityComponent> Optional<C> getComponent(AbilityComponentKey<C> key) {
        return Optional.ofNullable((C) components.get(key));
    }

    @Override public boolean hasComponent(AbilityComponentKey<?> key) { return components.containsKey(key); }

    @Override
    public boolean use(LivingEntity user) {
        if (MinecraftForge.EVENT_BUS.post(new AbilityUseEvent.Pre(user, this))) return false;
        Optional<ContinuousComponent> continuous = getComponent(ModAbilityComponents.CONTINUOUS.get());
        Optional<ChargeComponent> charge = getComponent(ModAbilityComponents.CHARGE.get());
        if (continuous.isPresent()) {
            if (continuous.get().isContinuous()) continuous.get().stopContinuity(); else continuous.get().startContinuity();
        } else if (charge.isPresent()) {
            if (charge.get().isCharging()) charge.get().stopCharging(); else charge.get().startCharging();
        }
        if (user instanceof ServerPlayer p) ModNetwork.sync(p);
        return true;
    }

    @Override
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", core.getId().toString());
        components.values().forEach(c -> c.save(tag));
        return tag;
    }

    @Override public void load(CompoundTag tag) { components.values().forEach(c -> c.load(tag)); }

    @Override public String toString() { return core.getId().toString(); }
}
