/* Stand-in for Minecraft's Projectile: an entity with an owner. */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    private Entity owner;

    public Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); name = "Projectile"; }

    /**
     * Keeps the owner directly, unlike Minecraft, which stores its UUID and looks it up.
     */
    public void m_5602_(Entity owner) { this.owner = owner; }

    public Entity owner() { return owner; }
}
