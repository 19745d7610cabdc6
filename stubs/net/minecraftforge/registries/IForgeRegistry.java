/* Stand-in for Forge's registry: ids to entries and back, in registration order. */
package net.minecraftforge.registries;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class IForgeRegistry<V> implements Iterable<V> {
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    /**
     * Nothing is ever locked here, unlike Forge, which rejects registering to a frozen registry.
     */
    public <T extends V> T register(ResourceLocation id, T value) { entries.put(id, value); return value; }

    public V getValue(ResourceLocation id) { return entries.get(id); }

    public ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> e : entries.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }

    public boolean containsValue(V value) { return getKey(value) != null; }

    @Override public Iterator<V> iterator() { return entries.values().iterator(); }
}
