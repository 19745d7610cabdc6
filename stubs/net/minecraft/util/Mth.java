/* Stand-in for Minecraft's Mth: the clamp and interpolation helpers the mod calls. */
package net.minecraft.util;

public final class Mth {
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }

    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }

    /** Linear interpolation from a to b by t. */
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }

    /** Interpolation of an angle in degrees, the short way round. */
    public static float m_14189_(float t, float a, float b) {
        float d = ((b - a) % 360 + 540) % 360 - 180;
        return a + t * d;
    }

    private Mth() {}
}
