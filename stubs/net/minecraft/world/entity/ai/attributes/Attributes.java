/* Stand-in for Minecraft's Attributes: the three the mod reads, each named by its field. Their defaults and ranges follow the
 * mod's own figures: armour ceiling 30, a walking speed of 0.1, attack damage 1 for a bare hand. */
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Attributes {
    public static final Attribute f_22279_ = register("f_22279_", new RangedAttribute("f_22279_", 0.1, 0, 1024));
    public static final Attribute f_22284_ = register("f_22284_", new RangedAttribute("f_22284_", 0, 0, 30));
    public static final Attribute f_22281_ = register("f_22281_", new RangedAttribute("f_22281_", 1, 0, 2048));

    private static Attribute register(String name, Attribute a) {
        return ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("minecraft", name), a);
    }

    private Attributes() {}
}
