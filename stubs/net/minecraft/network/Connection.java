/* Stand-in for Minecraft's Connection: one end of a link between a client and the server of this process. peer is the
 * other end (null when the other side has no client here), remoteChannels the network channels the other end has. */
package net.minecraft.network;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class Connection {
    public Connection peer;
    public final Set<ResourceLocation> remoteChannels = new HashSet<>();
    /** The player on the server's end of the link. */
    public ServerPlayer player;
    /** What this end does with a game message (chat, entity data) arriving from its peer. */
    public Consumer<Object> inbound = m -> {};

    /** Two linked ends, each seeing the given channels on the other side. */
    public static Connection[] pair(Set<ResourceLocation> channels) {
        Connection a = new Connection(), b = new Connection();
        a.peer = b; b.peer = a;
        a.remoteChannels.addAll(channels); b.remoteChannels.addAll(channels);
        return new Connection[] {a, b};
    }

    /** The live link, or null when nothing is at the other end. */
    public Object channel() { return peer; }

    /** Hands a game message to the other end. */
    public void send(Object message) { if (peer != null) peer.inbound.accept(message); }
}
