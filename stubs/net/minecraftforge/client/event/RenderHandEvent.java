/* Stand-in for Forge's RenderHandEvent: the first-person hand is about to be drawn with this pose. */
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraftforge.eventbus.api.Event;

public class RenderHandEvent extends Event {
    private final PoseStack poseStack;
    private final float partialTick;

    public RenderHandEvent(PoseStack poseStack, float partialTick) { this.poseStack = poseStack; this.partialTick = partialTick; }

    public PoseStack getPoseStack() { return poseStack; }
    public float getPartialTick() { return partialTick; }
}
