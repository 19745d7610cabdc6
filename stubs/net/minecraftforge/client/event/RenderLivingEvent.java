/* Stand-in for Forge's RenderLivingEvent: a living entity is drawn with a renderer; cancelling Pre skips the drawing. */
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class RenderLivingEvent<T extends LivingEntity, M> extends Event {
    private final T entity;
    private final LivingEntityRenderer<T, M> renderer;

    public RenderLivingEvent(T entity, LivingEntityRenderer<T, M> renderer) { this.entity = entity; this.renderer = renderer; }

    public T getEntity() { return entity; }
    public LivingEntityRenderer<T, M> getRenderer() { return renderer; }

    public static class Pre<T extends LivingEntity, M> extends RenderLivingEvent<T, M> {
        public Pre(T entity, LivingEntityRenderer<T, M> renderer) { super(entity, renderer); }
    }
}
