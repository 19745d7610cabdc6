/* Stand-in for Minecraft's NBT Tag: what a CompoundTag or ListTag holds, written to and read from bytes for the network. */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.UUID;

public interface Tag {
    /** Writes any stored value (boolean, number, string, UUID, compound or list) with a type byte. */
    static void write(DataOutput out, Object v) throws IOException {
        // Here each list element carries its own type byte and a compound starts with its entry
        // count; Minecraft's NBT writes a list's element type once and ends a compound with a zero
        // byte.
        if (v instanceof Boolean b) { out.writeByte(1); out.writeBoolean(b); }
        else if (v instanceof Integer i) { out.writeByte(3); out.writeInt(i); }
        else if (v instanceof Long l) { out.writeByte(4); out.writeLong(l); }
        else if (v instanceof Float f) { out.writeByte(5); out.writeFloat(f); }
        else if (v instanceof Double d) { out.writeByte(6); out.writeDouble(d); }
        else if (v instanceof String s) { out.writeByte(8); out.writeUTF(s); }
        else if (v instanceof ListTag l) { out.writeByte(9); out.writeInt(l.size()); for (Tag t : l) write(out, t); }
        else if (v instanceof CompoundTag c) {
            out.writeByte(10); out.writeInt(c.keys().size());
            for (String k : c.keys()) { out.writeUTF(k); write(out, c.get(k)); }
        }
        else if (v instanceof UUID u) { out.writeByte(11); out.writeLong(u.getMostSignificantBits()); out.writeLong(u.getLeastSignificantBits()); }
        else throw new IOException("not a tag value: " + v);
    }

    static Object read(DataInput in) throws IOException {
        switch (in.readByte()) {
            case 1: return in.readBoolean();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 8: return in.readUTF();
            case 9: { ListTag l = new ListTag(); for (int i = in.readInt(); i > 0; i--) l.add((Tag) read(in)); return l; }
            case 10: { CompoundTag c = new CompoundTag(); for (int i = in.readInt(); i > 0; i--) c.put(in.readUTF(), read(in)); return c; }
            case 11: return new UUID(in.readLong(), in.readLong());
            default: throw new IOException("bad tag type");
        }
    }
}
