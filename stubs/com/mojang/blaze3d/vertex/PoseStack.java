/* Stand-in for Mojang's PoseStack: a stack of 4x4 transforms (with the 3x3 matrix that turns normals). Each translate, scale
 * or rotation acts on the top entry in its local frame, so later steps are applied to a point first. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

public class PoseStack {
    /** A 4x4 matrix, row-major. */
    public static final class Matrix4 {
        final double[] m;

        Matrix4(double[] m) { this.m = m; }

        public double[] apply(double x, double y, double z) {
            return new double[]{m[0] * x + m[1] * y + m[2] * z + m[3], m[4] * x + m[5] * y + m[6] * z + m[7], m[8] * x + m[9] * y + m[10] * z + m[11]};
        }
    }

    /** A 3x3 matrix, row-major. */
    public static final class Matrix3 {
        final double[] m;

        Matrix3(double[] m) { this.m = m; }

        public double[] apply(double x, double y, double z) {
            return new double[]{m[0] * x + m[1] * y + m[2] * z, m[3] * x + m[4] * y + m[5] * z, m[6] * x + m[7] * y + m[8] * z};
        }
    }

    /** A rotation as a unit quaternion (x, y, z, w). */
    public static final class Rotation {
        final double x, y, z, w;

        private Rotation(double x, double y, double z, double w) { this.x = x; this.y = y; this.z = z; this.w = w; }

        /** Turning by the angle about the unit axis, counter-clockwise when the axis points at the viewer. */
        public static Rotation about(double ax, double ay, double az, double radians) {
            double s = Math.sin(radians / 2);
            return new Rotation(ax * s, ay * s, az * s, Math.cos(radians / 2));
        }

        double[] matrix() {
            double xx = x * x, yy = y * y, zz = z * z, xy = x * y, xz = x * z, yz = y * z, xw = x * w, yw = y * w, zw = z * w;
            return new double[]{1 - 2 * (yy + zz), 2 * (xy - zw), 2 * (xz + yw), 2 * (xy + zw), 1 - 2 * (xx + zz), 2 * (yz - xw), 2 * (xz - yw), 2 * (yz + xw), 1 - 2 * (xx + yy)};
        }
    }

    public static final class Pose {
        final Matrix4 pose;
        final Matrix3 normal;

        Pose(Matrix4 pose, Matrix3 normal) { this.pose = pose; this.normal = normal; }

        public Matrix4 m_252922_() { return pose; }
        public Matrix3 m_252943_() { return normal; }

        Pose copy() { return new Pose(new Matrix4(pose.m.clone()), new Matrix3(normal.m.clone())); }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4(new double[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}), new Matrix3(new double[]{1, 0, 0, 0, 1, 0, 0, 0, 1})));
    }

    public void m_85836_() { stack.push(stack.peek().copy()); }
    public void m_85849_() { stack.pop(); }
    public Pose m_85850_() { return stack.peek(); }

    public void m_85837_(double x, double y, double z) {
        double[] m = stack.peek().pose.m;
        for (int r = 0; r < 3; r++) m[r * 4 + 3] += m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z;
    }

    public void m_252880_(float x, float y, float z) { m_85837_(x, y, z); }

    public void m_85841_(float x, float y, float z) {
        Pose top = stack.peek();
        float[] s = {x, y, z};
        for (int r = 0; r < 3; r++) for (int c = 0; c < 3; c++) {
            top.pose.m[r * 4 + c] *= s[c];
            // Normals take the inverse scale; an even scale only keeps its sign, as normals are unit length anyway.
            top.normal.m[r * 3 + c] *= x == y && y == z ? Math.signum(s[c]) : s[c] == 0 ? 0 : 1 / s[c];
        }
    }

    public void m_252781_(Rotation rotation) {
        Pose top = stack.peek();
        double[] q = rotation.matrix(), m = top.pose.m, n = top.normal.m, m2 = new double[16], n2 = new double[9];
        System.arraycopy(m, 0, m2, 0, 16);
        for (int r = 0; r < 3; r++) for (int c = 0; c < 3; c++) {
            double a = 0, b = 0;
            for (int k = 0; k < 3; k++) { a += m[r * 4 + k] * q[k * 3 + c]; b += n[r * 3 + k] * q[k * 3 + c]; }
            m2[r * 4 + c] = a; n2[r * 3 + c] = b;
        }
        System.arraycopy(m2, 0, m, 0, 16);
        System.arraycopy(n2, 0, n, 0, 9);
    }

    /** Where the top transform takes a point. */
    public double[] apply(double x, double y, double z) { return stack.peek().pose.apply(x, y, z); }

    /** The top transform in one line: its offset, its rotation as angles in degrees about x, then y, then z (applied in
     * that order), and its scale along each local axis. */
    public String describe() {
        double[] m = stack.peek().pose.m;
        double sx = Math.sqrt(m[0] * m[0] + m[4] * m[4] + m[8] * m[8]), sy = Math.sqrt(m[1] * m[1] + m[5] * m[5] + m[9] * m[9]), sz = Math.sqrt(m[2] * m[2] + m[6] * m[6] + m[10] * m[10]);
        double r00 = m[0] / sx, r10 = m[4] / sx, r20 = m[8] / sx, r21 = m[9] / sy, r22 = m[10] / sz;
        double ax = Math.toDegrees(Math.atan2(r21, r22)), ay = Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, -r20)))), az = Math.toDegrees(Math.atan2(r10, r00));
        return String.format(Locale.ROOT, "offset (%.3f, %.3f, %.3f) rotation x %.1f y %.1f z %.1f scale (%.2f, %.2f, %.2f)",
                tidy(m[3], 1000), tidy(m[7], 1000), tidy(m[11], 1000), tidy(ax, 10), tidy(ay, 10), tidy(az, 10), tidy(sx, 100), tidy(sy, 100), tidy(sz, 100));
    }

    /** Rounds to the printed precision so no "-0.0" shows. */
    private static double tidy(double v, double unit) { return Math.round(v * unit) / unit + 0.0; }
}
