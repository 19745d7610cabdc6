/* Stand-in for Mine Mine no Mi's ability components: a part of an ability instance. Components without state of their own
 * (damage, projectile, explosion, ...) are plain instances of this class; save / load carry a component's state in its
 * ability's tag. */
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import net.minecraft.nbt.CompoundTag;

public class AbilityComponent {
    public void save(CompoundTag tag) {}

    public void load(CompoundTag tag) {}
}
