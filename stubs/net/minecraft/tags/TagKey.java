/* Stand-in for Minecraft's TagKey: a named set of keys, filled by whoever supplies the game's data. */
package net.minecraft.tags;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceKey;

public final class TagKey<T> {
    private final String name;
    public final Set<ResourceKey<T>> members = new HashSet<>();

    public TagKey(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
