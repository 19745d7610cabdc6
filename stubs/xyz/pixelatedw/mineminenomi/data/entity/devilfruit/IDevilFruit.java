/* Stand-in for Mine Mine no Mi's devil fruit data: the id of the fruit eaten, if any. */
package xyz.pixelatedw.mineminenomi.data.entity.devilfruit;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.util.INBTSerializable;

public interface IDevilFruit extends INBTSerializable<CompoundTag> {
    Optional<ResourceLocation> getDevilFruit();

    /** null for no fruit. */
    void setDevilFruit(ResourceLocation fruit);

    boolean hasAnyDevilFruit();
}
