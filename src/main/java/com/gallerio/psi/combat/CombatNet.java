/*
 * Registers the psi:combat channel and its messages. Clients send Input carrying an Action
 * ordinal, the server sends each player its own Snapshot, and GuardSnapshot tags about other
 * players drive guard visuals. Handlers queue their work onto the main thread with enqueueWork,
 * and client classes are reached only through DistExecutor on the client. init has to run before
 * anything is sent on the channel.
 */
package com.gallerio.psi.combat;

import com.gallerio.psi.PsiMod;
import com.gallerio.psi.combat.client.CombatClient;
import com.gallerio.psi.combat.client.GuardVisuals;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class CombatNet {
    /**
     * The action travels as its ordinal in one byte, so the order of these constants is part of
     * the wire format.
     */
    public enum Action { HELLO, TOGGLE, NEXT, PREVIOUS, GUARD, RELEASE, VISUALS }
    /**
     * Accepting the absent and vanilla markers lets either side connect when the other lacks this
     * channel.
     */
    private static boolean compatible(String v) { return v.equals("1") || v.equals(NetworkRegistry.ABSENT) || v.equals(NetworkRegistry.ACCEPTVANILLA); }
    public static final SimpleChannel CH = NetworkRegistry.newSimpleChannel(new ResourceLocation(PsiMod.ID, "combat"), () -> "1", CombatNet::compatible, CombatNet::compatible);

    public record Input(int action) {
        /**
         * The sender is read before queuing. The bounds check drops values outside Action, which
         * an unsigned byte allows up to 255.
         */
        public static void handle(Input m, Supplier<NetworkEvent.Context> c) { NetworkEvent.Context x = c.get(); ServerPlayer p = x.getSender(); x.enqueueWork(() -> { if (p != null && m.action >= 0 && m.action < Action.values().length) CombatRuntime.input(p, Action.values()[m.action]); }); x.setPacketHandled(true); }
    }
    public record Snapshot(CompoundTag data) {
        /**
         * CombatClient.accept runs only on a physical client, on its main thread.
         */
        public static void handle(Snapshot m, Supplier<NetworkEvent.Context> c) { NetworkEvent.Context x = c.get(); x.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CombatClient.accept(m.data))); x.setPacketHandled(true); }
    }

    public record GuardSnapshot(CompoundTag data) {
        public static void handle(GuardSnapshot m, Supplier<NetworkEvent.Context> c) { c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GuardVisuals.acceptSingle(m.data))); c.get().setPacketHandled(true); }
    }
    /**
     * Ids 0 to 2 and their encoders must match on both sides.
     */
    public static void init() { CH.registerMessage(0, Input.class, (m,b) -> b.writeByte(m.action), b -> new Input(b.readUnsignedByte()), Input::handle, java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER)); CH.registerMessage(1, Snapshot.class, (m,b) -> b.m_130079_(m.data), b -> new Snapshot(b.m_130260_()), Snapshot::handle, java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT)); CH.registerMessage(2, GuardSnapshot.class, (m,b) -> b.m_130079_(m.data), b -> new GuardSnapshot(b.m_130260_()), GuardSnapshot::handle, java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT)); }
    /** Sends the actor's guard visuals to nearby viewers (within 48 blocks) that support them and can see the actor. */
    public static void visual(ServerPlayer actor) { CompoundTag tag = CombatRuntime.visualSnapshot(actor); for (ServerPlayer viewer : actor.m_284548_().m_6907_()) if (viewer != actor && CombatRuntime.supportsVisuals(viewer) && present(viewer) && viewer.m_20280_(actor) <= 2304 && !actor.m_20177_(viewer) && viewer.m_142582_(actor)) CH.send(PacketDistributor.PLAYER.with(()->viewer), new GuardSnapshot(tag)); }
    /** Whether the player's client has this channel. */
    public static boolean present(ServerPlayer p) { return p.f_8906_ != null && p.f_8906_.f_9742_.channel() != null && CH.isRemotePresent(p.f_8906_.f_9742_); }
    /**
     * Sends the actor its own snapshot, then sends each other player in the same level within 48
     * blocks their own snapshot, not the actor's; 2304 is the squared distance.
     */
    public static void around(ServerPlayer actor) { send(actor); for (ServerPlayer other : actor.m_284548_().m_6907_()) if (other != actor && other.m_20280_(actor) <= 2304) send(other); }
    /**
     * Players without the channel get nothing.
     */
    public static void send(ServerPlayer p) { if (present(p)) CH.send(PacketDistributor.PLAYER.with(()->p), new Snapshot(CombatRuntime.snapshot(p))); }
    private CombatNet() {}
}
