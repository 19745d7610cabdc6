/* Stand-in for Minecraft's ItemStack: an item id, or EMPTY. */
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final ResourceLocation item;

    public ItemStack(ResourceLocation item) { this.item = item; }

    public ResourceLocation item() { return item; }

    /**
     * Minecraft also counts air or a count of zero as empty; here only a null item is.
     */
    public boolean m_41619_() { return item == null; }

    @Override public String toString() { return item == null ? "empty" : item.toString(); }
}
