/* Stand-in for Mine Mine no Mi's ability description lines: a line worked out for the entity viewing the description. */
package xyz.pixelatedw.mineminenomi.api.abilities;

import java.util.function.BiFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public final class AbilityDescriptionLine {
    private final BiFunction<LivingEntity, AbilityCore<?>, Component> text;

    private AbilityDescriptionLine(BiFunction<LivingEntity, AbilityCore<?>, Component> text) { this.text = text; }

    public static AbilityDescriptionLine of(BiFunction<LivingEntity, AbilityCore<?>, Component> text) {
        return new AbilityDescriptionLine(text);
    }

    /** The line as viewer sees it in core's description. */
    public Component get(LivingEntity viewer, AbilityCore<?> core) { return text.apply(viewer, core); }
}
