/* Stand-in for Minecraft's Attribute: a named number every living entity carries, with a default. */
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String name;
    private final double defaultValue;

    public Attribute(String name, double defaultValue) { this.name = name; this.defaultValue = defaultValue; }

    public double defaultValue() { return defaultValue; }

    public double sanitize(double v) { return v; }

    @Override public String toString() { return name; }
}
