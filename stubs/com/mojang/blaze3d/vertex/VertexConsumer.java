/* Stand-in for Mojang's VertexConsumer: takes one vertex's parts in turn, then ends the vertex. */
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer m_252986_(PoseStack.Matrix4 pose, float x, float y, float z);
    VertexConsumer m_6122_(int r, int g, int b, int a);
    VertexConsumer m_7421_(float u, float v);
    VertexConsumer m_86008_(int overlay);
    VertexConsumer m_85969_(int light);
    VertexConsumer m_252939_(PoseStack.Matrix3 normal, float x, float y, float z);
    VertexConsumer m_5752_();
}
