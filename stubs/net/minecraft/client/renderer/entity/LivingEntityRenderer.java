/* Stand-in for Minecraft's LivingEntityRenderer: draws a living entity with its model. */
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer<T extends LivingEntity, M> {
    private final M model;

    public LivingEntityRenderer(M model) { this.model = model; }

    public M m_7200_() { return model; }
}
