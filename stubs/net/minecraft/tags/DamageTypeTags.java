/* Stand-in for Minecraft's DamageTypeTags: the tags the mod tests for, named by their fields and empty until the host
 * puts damage types in them. */
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> f_268738_ = new TagKey<>("f_268738_"), f_268490_ = new TagKey<>("f_268490_"),
            f_268745_ = new TagKey<>("f_268745_");

    private DamageTypeTags() {}
}
