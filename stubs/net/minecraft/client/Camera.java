/* Stand-in for Minecraft's Camera: the position the world is drawn from and the entity it is attached to. */
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Entity entity;
    private final Vec3 position;

    public Camera(Entity entity, Vec3 position) { this.entity = entity; this.position = position; }

    public Vec3 m_90583_() { return position; }
    public Entity m_90592_() { return entity; }
}
