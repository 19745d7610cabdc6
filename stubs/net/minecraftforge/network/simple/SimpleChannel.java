/* Stand-in for Forge's SimpleChannel: each message is encoded to bytes, carried over the in-process connection, decoded and
 * handed to its registered handler on the other side. */
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> byClass = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public ResourceLocation name() { return name; }

    /**
     * The direction argument is ignored here, while Forge uses it to reject a message arriving the
     * wrong way.
     */
    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        Codec<M> c = new Codec<>(index, encoder, decoder, handler);
        byClass.put(type, c);
        byIndex.put(index, c);
    }

    public boolean isRemotePresent(Connection connection) { return connection.peer != null && connection.remoteChannels.contains(name); }

    /** To a player's client, if it has this channel. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer p = target.player();
        // Nothing is sent when the client lacks this channel, where Forge's send does not check.
        if (p.f_8906_ != null && isRemotePresent(p.f_8906_.f_9742_)) deliver(message, null);
    }

    /** From this process's client to the server, as the player on the other end of its connection. */
    public <M> void sendToServer(M message) {
        Connection c = Minecraft.m_91087_().m_91403_().m_104910_();
        if (c.peer != null) deliver(message, c.peer.player);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer sender) {
        Codec<M> out = (Codec<M>) byClass.get(message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(out.index);
        out.encoder.accept(message, buf);
        FriendlyByteBuf read = new FriendlyByteBuf(buf.array());
        Codec<Object> in = (Codec<Object>) byIndex.get((int) read.readUnsignedByte());
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        // The handler runs at once on the sending thread, not on a network thread as in Forge.
        in.handler.accept(in.decoder.apply(read), () -> context);
    }
}
