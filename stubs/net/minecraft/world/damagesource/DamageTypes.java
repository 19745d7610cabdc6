/* Stand-in for Minecraft's DamageTypes: the keys the mod tests for, each with an id made from its field name. Other damage
 * types are made by the host with key(...). */
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    public static final ResourceKey<DamageType> f_268671_ = key("f_268671_"), f_268468_ = key("f_268468_"),
            f_268546_ = key("f_268546_"), f_268722_ = key("f_268722_"), f_268441_ = key("f_268441_"),
            f_268515_ = key("f_268515_"), f_268493_ = key("f_268493_"), f_268444_ = key("f_268444_"),
            f_268530_ = key("f_268530_");

    public static ResourceKey<DamageType> key(String name) { return new ResourceKey<>(new ResourceLocation("minecraft", name)); }

    private DamageTypes() {}
}
