/* Stand-in for Mine Mine no Mi's component registry: the component keys, each made once. */
package xyz.pixelatedw.mineminenomi.init;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import xyz.pixelatedw.mineminenomi.api.abilities.components.AbilityComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AbilityComponentKey;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ChargeComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;

/**
 * Holds fixed component keys in the mineminenomi namespace, each built once when the class loads,
 * so every call to a supplier returns that same key; the keys without a dedicated type all create
 * plain AbilityComponent instances.
 */
public final class ModAbilityComponents {
    public static final Supplier<AbilityComponentKey<ContinuousComponent>> CONTINUOUS = key("continuous", ContinuousComponent::new);
    public static final Supplier<AbilityComponentKey<ChargeComponent>> CHARGE = key("charge", ChargeComponent::new);
    public static final Supplier<AbilityComponentKey<AbilityComponent>> DAMAGE = key("damage", AbilityComponent::new),
            PROJECTILE = key("projectile", AbilityComponent::new), EXPLOSION = key("explosion", AbilityComponent::new),
            HIT_TRIGGER = key("hit_trigger", AbilityComponent::new), SWING_TRIGGER = key("swing_trigger", AbilityComponent::new),
            GRAB = key("grab", AbilityComponent::new), DASH = key("dash", AbilityComponent::new),
            REPEATER = key("repeater", AbilityComponent::new), MORPH = key("morph", AbilityComponent::new);

    private static <C extends AbilityComponent> Supplier<AbilityComponentKey<C>> key(String id, Supplier<C> factory) {
        AbilityComponentKey<C> key = new AbilityComponentKey<>(new ResourceLocation("mineminenomi", id), factory);
        return () -> key;
    }

    private ModAbilityComponents() {}
}
