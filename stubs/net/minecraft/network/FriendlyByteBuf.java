/* Stand-in for Minecraft's FriendlyByteBuf: the bytes of one message, written then read back in order. */
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public final class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    public FriendlyByteBuf() {}

    public FriendlyByteBuf(byte[] data) { in = new DataInputStream(new ByteArrayInputStream(data)); }

    public byte[] array() { return bytes.toByteArray(); }

    public FriendlyByteBuf writeByte(int b) { io(() -> out.writeByte(b)); return this; }

    public short readUnsignedByte() { return (short) (int) io(() -> in.readUnsignedByte()); }

    /**
     * The length is a four-byte int here; Minecraft writes it as a VarInt.
     */
    public FriendlyByteBuf m_130087_(byte[] data) { io(() -> { out.writeInt(data.length); out.write(data); }); return this; }

    public byte[] m_130101_(int max) {
        return io(() -> {
            int n = in.readInt();
            if (n > max) throw new IOException("ByteArray with size " + n + " is bigger than allowed " + max);
            return in.readNBytes(n);
        });
    }

    /**
     * A leading boolean marks a missing tag; Minecraft writes a lone zero byte for null.
     */
    public FriendlyByteBuf m_130079_(CompoundTag tag) { io(() -> { out.writeBoolean(tag != null); if (tag != null) Tag.write(out, tag); }); return this; }

    public CompoundTag m_130260_() { return io(() -> in.readBoolean() ? (CompoundTag) Tag.read(in) : null); }

    private interface Io<T> { T run() throws IOException; }

    private interface IoVoid { void run() throws IOException; }

    private static void io(IoVoid r) { io(() -> { r.run(); return null; }); }

    private static <T> T io(Io<T> r) {
        try { return r.run(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
