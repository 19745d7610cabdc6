/* Stand-in for Minecraft's OverlayTexture: the overlay coordinate that means no tint. */
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int f_118083_ = 0;

    private OverlayTexture() {}
}
