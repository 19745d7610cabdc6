/* Stand-in for Minecraft's EntityType: makes new entities of one kind. */
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private final BiFunction<EntityType<T>, Level, T> factory;
    /**
     * Only height is kept; Minecraft's type also holds width.
     */
    private final float height;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory, float height) { this.factory = factory; this.height = height; }

    public float height() { return height; }

    public T m_20615_(Level level) { return factory == null ? null : factory.apply(this, level); }
}
