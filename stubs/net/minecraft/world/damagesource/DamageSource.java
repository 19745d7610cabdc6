/* Stand-in for Minecraft's DamageSource: a damage type with the entity that caused it, the entity that delivered it and,
 * optionally, a fixed position it came from. */
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity direct, causing;
    private final Vec3 position;

    public DamageSource(ResourceKey<DamageType> type, Entity direct, Entity causing, Vec3 position) {
        this.type = type; this.direct = direct; this.causing = causing; this.position = position;
    }

    public DamageSource(ResourceKey<DamageType> type, Entity direct, Entity causing) { this(type, direct, causing, null); }

    public ResourceKey<DamageType> type() { return type; }

    public Entity m_7639_() { return causing; }

    public Entity m_7640_() { return direct; }

    public Vec3 m_7270_() { return position; }

    public boolean m_276093_(ResourceKey<DamageType> key) { return type.equals(key); }

    public boolean m_269533_(TagKey<DamageType> tag) { return tag.members.contains(type); }
}
