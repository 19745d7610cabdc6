/* Stand-in for Mine Mine no Mi's Haki sync packet: the entity's Haki data, loaded on the client into the local player when
 * the UUID is his. */
package xyz.pixelatedw.mineminenomi.packets.server;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;

import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiCapability;
import xyz.pixelatedw.mineminenomi.data.entity.haki.IHakiData;

/**
 * An entity without Haki data sends an empty tag; encode nests the UUID and data in one compound,
 * and the handler queues the load for the game thread while marking the packet handled at once.
 */
public class SSyncHakiDataPacket {
    private final UUID id;
    private final CompoundTag data;

    public SSyncHakiDataPacket(LivingEntity entity) {
        this(entity.m_20148_(), HakiCapability.get(entity).map(IHakiData::serializeNBT).orElse(new CompoundTag()));
    }

    private SSyncHakiDataPacket(UUID id, CompoundTag data) { this.id = id; this.data = data; }

    public void encode(FriendlyByteBuf buf) {
        CompoundTag t = new CompoundTag();
        t.m_128362_("id", id);
        t.m_128365_("data", data);
        buf.m_130079_(t);
    }

    public static SSyncHakiDataPacket decode(FriendlyByteBuf buf) {
        CompoundTag t = buf.m_130260_();
        return new SSyncHakiDataPacket(t.m_128342_("id"), t.getCompound("data"));
    }

    public static void handle(SSyncHakiDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            LocalPlayer me = Minecraft.m_91087_().f_91074_;
            if (me != null && me.m_20148_().equals(msg.id)) HakiCapability.get(me).ifPresent(h -> h.deserializeNBT(msg.data));
        });
        ctx.get().setPacketHandled(true);
    }
}
