/* Stand-in for Mine Mine no Mi's devil fruit data: a plain optional fruit id. */
package xyz.pixelatedw.mineminenomi.data.entity.devilfruit;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class DevilFruitBase implements IDevilFruit {
    private ResourceLocation fruit;

    @Override public Optional<ResourceLocation> getDevilFruit() { return Optional.ofNullable(fruit); }
    @Override public void setDevilFruit(ResourceLocation fruit) { this.fruit = fruit; }
    @Override public boolean hasAnyDevilFruit() { return fruit != null; }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("fruit", fruit == null ? "" : fruit.toString());
        return t;
    }

    @Override
    public void deserializeNBT(CompoundTag t) {
        String id = t.m_128461_("fruit");
        fruit = id.isEmpty() ? null : new ResourceLocation(id);
    }
}
