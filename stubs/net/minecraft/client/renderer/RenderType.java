/* Stand-in for Minecraft's RenderType: one drawing batch kind per texture, the same object each time for a texture. */
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private static final Map<ResourceLocation, RenderType> BY_TEXTURE = new HashMap<>();
    private final ResourceLocation texture;

    private RenderType(ResourceLocation texture) { this.texture = texture; }

    public static RenderType m_110473_(ResourceLocation texture) { return BY_TEXTURE.computeIfAbsent(texture, RenderType::new); }

    public ResourceLocation texture() { return texture; }

    @Override public String toString() { return "RenderType[" + texture + "]"; }
}
