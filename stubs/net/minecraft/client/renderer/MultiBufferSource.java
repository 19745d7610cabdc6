/* Stand-in for Minecraft's MultiBufferSource: hands out a vertex buffer per render type. BufferSource collects the vertices
 * of each type until that batch is ended, then adds its finished quads (4 vertices each) to a tally per texture. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** One finished vertex: position, colour (0..255 each), texture coordinates, overlay, light and unit normal. */
    record Vertex(double x, double y, double z, int r, int g, int b, int a, float u, float v, int overlay, int light, double nx, double ny, double nz) {}

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Batch> open = new HashMap<>();
        private final Map<ResourceLocation, Integer> tally = new TreeMap<>();

        @Override public VertexConsumer m_6299_(RenderType type) { return open.computeIfAbsent(type, t -> new Batch()); }

        /** Ends the type's batch: its finished quads are counted under its texture and its vertices dropped. */
        public void m_109912_(RenderType type) {
            Batch batch = open.remove(type);
            if (batch != null && batch.done.size() >= 4) tally.merge(type.texture(), batch.done.size() / 4, Integer::sum);
        }

        /** Quads per texture from the batches ended since the last call; the tally starts again from empty. */
        public Map<ResourceLocation, Integer> takeTally() {
            Map<ResourceLocation, Integer> out = new TreeMap<>(tally);
            tally.clear();
            return out;
        }

        private static final class Batch implements VertexConsumer {
            final List<Vertex> done = new ArrayList<>();
            double x, y, z, nx, ny, nz;
            int r = 255, g = 255, b = 255, a = 255, overlay, light;
            float u, v;

            @Override public VertexConsumer m_252986_(PoseStack.Matrix4 pose, float x, float y, float z) {
                double[] p = pose.apply(x, y, z);
                this.x = p[0]; this.y = p[1]; this.z = p[2];
                return this;
            }

            @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { this.r = r; this.g = g; this.b = b; this.a = a; return this; }
            @Override public VertexConsumer m_7421_(float u, float v) { this.u = u; this.v = v; return this; }
            @Override public VertexConsumer m_86008_(int overlay) { this.overlay = overlay; return this; }
            @Override public VertexConsumer m_85969_(int light) { this.light = light; return this; }

            @Override public VertexConsumer m_252939_(PoseStack.Matrix3 normal, float x, float y, float z) {
                double[] n = normal.apply(x, y, z);
                double len = Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
                if (len > 0) { nx = n[0] / len; ny = n[1] / len; nz = n[2] / len; }
                return this;
            }

            @Override public VertexConsumer m_5752_() {
                done.add(new Vertex(x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz));
                return this;
            }
        }
    }
}
