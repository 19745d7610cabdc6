/*
 * Intercepts the HakiBar renderer's drawTexture and alters only the hakibar fill texture. When the
 * smooth meter is on and HakiClient reports a non-negative fraction, it draws its own tinted copy
 * scaled horizontally by that fraction. Otherwise it calls drawTexture again with the bar colour
 * split into RGB floats. A negative bar colour means no override, so the original call proceeds. A
 * static flag marks the hook's own call so it passes through unchanged.
 */
package com.gallerio.psi.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.gallerio.psi.HakiClient;
import com.gallerio.psi.PsiConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Recolours the HakiBar fill texture with the bar colour from {@link HakiClient}.
 * With the smooth meter enabled, the fill is redrawn scaled to the meter fraction.
 */
@Pseudo
@Mixin(targets = "me.drqonic.hakibar.api.helpers.RendererHelper", remap = false)
public abstract class HakiBarColorMixin {
    /**
     * True only while the hook calls drawTexture itself; without it that call would be intercepted
     * again and recurse.
     */
    private static boolean psi$redrawing;

    /**
     * Shadow stub bound to the target method, so its body never runs.
     */
    @Shadow(remap = false)
    public static void drawTexture(GuiGraphics graphics, ResourceLocation tex, int xt, int yt, int z,
                                   int xplus, int yplus, float r, float g, float b) {
        throw new AssertionError();
    }

    @Inject(method = "drawTexture(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/resources/ResourceLocation;IIIIIFFF)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void psi$recolor(GuiGraphics graphics, ResourceLocation tex, int xt, int yt, int z,
                                    int xplus, int yplus, float r, float g, float b,
                                    CallbackInfo callbackInfo) {
        if (psi$redrawing || tex == null || !"hakibar".equals(tex.m_135827_())
                || !tex.m_135815_().endsWith("fill.png")) return;
        int rgb = HakiClient.barColor();
        if (PsiConfig.SMOOTH_METER.get()) {
            double fraction = HakiClient.meterFraction(Minecraft.m_91087_().m_91296_());
            // A negative fraction skips the scaled draw and falls through to plain recolouring.
            if (fraction >= 0.0D) {
                callbackInfo.cancel();
                // Example: rgb 0x3366FF gives red 0.2, green 0.4, blue 1.0; a negative rgb keeps
                // the caller's channel.
                float red = rgb < 0 ? r : ((rgb >> 16) & 0xFF) / 255.0F;
                float green = rgb < 0 ? g : ((rgb >> 8) & 0xFF) / 255.0F;
                float blue = rgb < 0 ? b : (rgb & 0xFF) / 255.0F;
                // Copied so the finally block can restore the shader colour even if drawing
                // throws.
                float[] color = RenderSystem.getShaderColor().clone();
                graphics.m_280262_();
                graphics.m_280168_().m_85836_();
                try {
                    graphics.m_280168_().m_252880_(xt, yt, z);
                    // Only X is scaled, so a fraction of 0.5 draws the 114-pixel fill 57 pixels
                    // wide from the translated origin.
                    graphics.m_280168_().m_85841_((float) fraction, 1.0F, 1.0F);
                    graphics.m_280246_(red, green, blue, 1.0F);
                    graphics.m_280163_(tex, 0, 0, 0.0F, 0.0F, 114, yplus, 114, yplus);
                    graphics.m_280262_();
                } finally {
                    graphics.m_280168_().m_85849_();
                    graphics.m_280246_(color[0], color[1], color[2], color[3]);
                }
                return;
            }
        }
        if (rgb < 0) return;
        callbackInfo.cancel();
        psi$redrawing = true;
        try {
            drawTexture(graphics, tex, xt, yt, z, xplus, yplus,
                    ((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F);
        } finally {
            // Cleared in finally, since a flag left set would disable all later recolouring.
            psi$redrawing = false;
        }
    }
}
