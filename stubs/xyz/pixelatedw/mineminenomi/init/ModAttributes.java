/* Stand-in for Mine Mine no Mi's attributes, registered in ForgeRegistries.ATTRIBUTES when this class loads: TOUGHNESS
 * (0 to 20, protection against hits, see AttributesHandler) and PUNCH_DAMAGE (0 to 100, added to bare-fisted FIST hits). */
package xyz.pixelatedw.mineminenomi.init;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModAttributes {
    public static final Supplier<RangedAttribute> TOUGHNESS = register("toughness", 0, 0, 20);
    public static final Supplier<RangedAttribute> PUNCH_DAMAGE = register("punch_damage", 0, 0, 100);

    private static Supplier<RangedAttribute> register(String id, double def, double min, double max) {
        RangedAttribute a = ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("mineminenomi", id),
                new RangedAttribute("attribute.name.mineminenomi." + id, def, min, max));
        return () -> a;
    }

    /** Loads the class, which registers the attributes. */
    public static void init() {}

    private ModAttributes() {}
}
