/* Stand-in for Minecraft's ResourceKey: a typed identifier, equal when the ids are equal. */
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final ResourceLocation id;

    public ResourceKey(ResourceLocation id) { this.id = id; }

    public ResourceLocation location() { return id; }

    @Override public String toString() { return id.toString(); }
    @Override public boolean equals(Object o) { return o instanceof ResourceKey<?> k && k.id.equals(id); }
    @Override public int hashCode() { return id.hashCode(); }
}
