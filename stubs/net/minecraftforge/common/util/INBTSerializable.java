/* Stand-in for Forge's INBTSerializable: data attached to an entity that is saved with it. */
package net.minecraftforge.common.util;

public interface INBTSerializable<T> {
    T serializeNBT();

    void deserializeNBT(T tag);
}
