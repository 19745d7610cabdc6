/* Stand-in for HakiBar's RendererHelper: drawTexture first runs the mixin handlers aimed at its HEAD (MixinApplier; a
 * cancelled callback skips the rest), then draws tex at (xt, yt), xplus wide and yplus high, tinted r, g, b. The flat
 * stand-in GUI has no depth, so z is not used. */
package me.drqonic.hakibar.api.helpers;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.MixinApplier;

public final class RendererHelper {
    public static void drawTexture(GuiGraphics graphics, ResourceLocation tex, int xt, int yt, int z, int xplus, int yplus,
                                   float r, float g, float b) {
        Object[] a = MixinApplier.head(RendererHelper.class, "drawTexture", new Object[] {graphics, tex, xt, yt, z, xplus, yplus, r, g, b});
        if (a == null) return;
        GuiGraphics gg = (GuiGraphics) a[0];
        int x = (Integer) a[2], y = (Integer) a[3], w = (Integer) a[5], h = (Integer) a[6];
        gg.m_280246_((Float) a[7], (Float) a[8], (Float) a[9], 1f);
        gg.m_280163_((ResourceLocation) a[1], x, y, 0f, 0f, w, h, w, h);
        gg.m_280246_(1f, 1f, 1f, 1f);
    }

    private RendererHelper() {}
}
