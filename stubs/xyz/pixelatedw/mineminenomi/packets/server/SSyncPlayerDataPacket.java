/* Stand-in for Mine Mine no Mi's full player sync: the player's stats, Haki, devil fruit and ability data, loaded on the
 * client into the local player when the UUID is his. */
package xyz.pixelatedw.mineminenomi.packets.server;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;

/**
 * The whole tag is built once in the constructor and encode writes it unchanged as one compound;
 * the handler reads the four sections back under the same keys and in the same order: stats, Haki,
 * fruit, abilities. As with the Haki packet, the load is queued for the game thread and the packet
 * is marked handled at once.
 */
public class SSyncPlayerDataPacket {
    private final CompoundTag tag;

    public SSyncPlayerDataPacket(Player player) {
        tag = new CompoundTag();
        tag.m_128362_("id", player.m_20148_());
        tag.m_128365_("stats", EntityStatsCapability.get(player).get().serializeNBT());
        tag.m_128365_("haki", HakiCapability.get(player).get().serializeNBT());
        tag.m_128365_("fruit", DevilFruitCapability.get(player).get().serializeNBT());
        tag.m_128365_("abilities", AbilityCapability.get(player).get().serializeNBT());
    }

    private SSyncPlayerDataPacket(CompoundTag tag) { this.tag = tag; }

    public void encode(FriendlyByteBuf buf) { buf.m_130079_(tag); }

    public static SSyncPlayerDataPacket decode(FriendlyByteBuf buf) { return new SSyncPlayerDataPacket(buf.m_130260_()); }

    public static void handle(SSyncPlayerDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            LocalPlayer me = Minecraft.m_91087_().f_91074_;
            if (me == null || !me.m_20148_().equals(msg.tag.m_128342_("id"))) return;
            EntityStatsCapability.get(me).get().deserializeNBT(msg.tag.getCompound("stats"));
            HakiCapability.get(me).get().deserializeNBT(msg.tag.getCompound("haki"));
            DevilFruitCapability.get(me).get().deserializeNBT(msg.tag.getCompound("fruit"));
            AbilityCapability.get(me).get().deserializeNBT(msg.tag.getCompound("abilities"));
        });
        ctx.get().setPacketHandled(true);
    }
}
