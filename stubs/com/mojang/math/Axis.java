/* Stand-in for Mojang's Axis: gives rotations about one axis, by degrees or radians. */
package com.mojang.math;

import com.mojang.blaze3d.vertex.PoseStack;

@FunctionalInterface
public interface Axis {
    Axis f_252529_ = radians -> PoseStack.Rotation.about(1, 0, 0, radians);
    Axis f_252436_ = radians -> PoseStack.Rotation.about(0, 1, 0, radians);
    Axis f_252403_ = radians -> PoseStack.Rotation.about(0, 0, 1, radians);

    PoseStack.Rotation m_252961_(float radians);

    default PoseStack.Rotation m_252977_(float degrees) { return m_252961_((float) Math.toRadians(degrees)); }
}
