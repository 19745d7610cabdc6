/* Stand-in for Mine Mine no Mi's component keys: an id and the factory of the component, typed by the component class;
 * an ability has at most one component per key. */
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class AbilityComponentKey<C extends AbilityComponent> {
    private final ResourceLocation id;
    private final Supplier<C> factory;

    public AbilityComponentKey(ResourceLocation id, Supplier<C> factory) { this.id = id; this.factory = factory; }

    public ResourceLocation getId() { return id; }

    public C create() { return factory.get(); }

    @Override public String toString() { return id.toString(); }
}
