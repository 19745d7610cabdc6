/* Stand-in for Mine Mine no Mi's network: the mineminenomi:main channel with its two server-to-client packets
 * (SSyncHakiDataPacket, SSyncPlayerDataPacket). */
package xyz.pixelatedw.mineminenomi.init;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import xyz.pixelatedw.mineminenomi.packets.server.SSyncHakiDataPacket;
import xyz.pixelatedw.mineminenomi.packets.server.SSyncPlayerDataPacket;

public final class ModNetwork {
    private static SimpleChannel channel;

    /** Makes the channel and registers the packets; called once by the mod's constructor. */
    public static void init() {
        channel = NetworkRegistry.newSimpleChannel(new ResourceLocation("mineminenomi", "main"), () -> "1", v -> true, v -> true);
        channel.registerMessage(0, SSyncHakiDataPacket.class, SSyncHakiDataPacket::encode, SSyncHakiDataPacket::decode,
                SSyncHakiDataPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        channel.registerMessage(1, SSyncPlayerDataPacket.class, SSyncPlayerDataPacket::encode, SSyncPlayerDataPacket::decode,
                SSyncPlayerDataPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static <M> void sendTo(M packet, ServerPlayer player) { channel.send(PacketDistributor.PLAYER.with(() -> player), packet); }

    /** Brings all of player's Mine Mine no Mi data (stats, Haki, devil fruit, abilities) to his client. */
    public static void sync(ServerPlayer player) { sendTo(new SSyncPlayerDataPacket(player), player); }

    private ModNetwork() {}
}
