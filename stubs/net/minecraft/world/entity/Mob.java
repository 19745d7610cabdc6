/* Stand-in for Minecraft's Mob: a plain living creature of some entity type. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); name = "Mob"; }

    public void setName(String name) { this.name = name; }
}
