/* Stand-in for Minecraft's RangedAttribute: an attribute whose value stays within min..max. */
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double min, max;

    public RangedAttribute(String name, double defaultValue, double min, double max) {
        super(name, defaultValue);
        this.min = min;
        this.max = max;
    }

    public double m_147362_() { return max; }

    @Override public double sanitize(double v) { return Math.max(min, Math.min(max, v)); }
}
