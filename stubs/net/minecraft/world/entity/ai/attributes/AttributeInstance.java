/* Stand-in for Minecraft's AttributeInstance: a base value and modifiers. The value is the base plus the additions, grown by
 * the summed MULTIPLY_BASE amounts, then multiplied by (1 + amount) for each MULTIPLY_TOTAL, and kept within range. */
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double base;

    public AttributeInstance(Attribute attribute) { this.attribute = attribute; this.base = attribute.defaultValue(); }

    public Attribute attribute() { return attribute; }

    public double m_22115_() { return base; }

    public void m_22100_(double base) { this.base = base; }

    public Set<AttributeModifier> m_22122_() { return Set.copyOf(modifiers.values()); }

    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    public void m_22118_(AttributeModifier m) {
        if (modifiers.containsKey(m.id())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(m.id(), m);
    }

    public void m_22130_(AttributeModifier m) { modifiers.remove(m.id()); }

    public void m_22120_(UUID id) { modifiers.remove(id); }

    public double m_22135_() {
        double v = base, grow = 0, total = 1;
        for (AttributeModifier m : modifiers.values()) {
            switch (m.operation()) {
                case ADDITION -> v += m.amount();
                case MULTIPLY_BASE -> grow += m.amount();
                case MULTIPLY_TOTAL -> total *= 1 + m.amount();
            }
        }
        return attribute.sanitize((v + v * grow) * total);
    }
}
