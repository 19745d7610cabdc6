/* Stand-in for Minecraft's ListTag: an ordered list of tags. */
package net.minecraft.nbt;

import java.util.ArrayList;

public final class ListTag extends ArrayList<Tag> implements Tag {
    /**
     * A negative index throws here; Minecraft's version gives an empty tag for it.
     */
    public CompoundTag m_128728_(int i) { return i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag copy() {
        ListTag l = new ListTag();
        for (Tag t : this) l.add(t instanceof CompoundTag c ? c.copy() : t instanceof ListTag x ? x.copy() : t);
        return l;
    }
}
