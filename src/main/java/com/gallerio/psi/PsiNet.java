/*
 * A client sends an empty Request on channel index 0. The server serializes the recorder's
 * snapshot to JSON, gzips it, and replies only to that sender with a Payload on index 1. The
 * client decompresses it, parses it into DamageData, stores it in clientData and notifies the
 * client hooks. Both handlers queue their work with enqueueWork and mark the packet handled right
 * away.
 */
package com.gallerio.psi;

import com.gallerio.psi.client.ClientHooks;
import com.gallerio.psi.data.DamageData;
import com.gallerio.psi.data.Recorder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Channel for requesting and receiving recorded damage data. */
public final class PsiNet {

    /**
     * Protocol version 1, and both acceptance predicates return true for any version.
     */
    public static final SimpleChannel CH = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(PsiMod.ID, "main"), () -> "1", v -> true, v -> true);

    /** Client → server: asks for a damage data snapshot. */
    public record Request() {}

    /** Server → client: gzip-compressed {@link DamageData}. */
    public record Payload(byte[] gz) {}

    /** Filled on the client when a payload arrives. */
    public static volatile DamageData clientData;

    public static volatile boolean serverHasMod;

    public static void init() {
        CH.registerMessage(0, Request.class, (m, b) -> {}, b -> new Request(), PsiNet::onRequest,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CH.registerMessage(1, Payload.class, (m, b) -> b.m_130087_(m.gz),
                b -> new Payload(b.m_130101_(4_000_000)), PsiNet::onPayload,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /** Server-side request → reply to the sender with a compressed snapshot. */
    private static void onRequest(Request m, Supplier<NetworkEvent.Context> c) {
        // The sender is read before queuing so the lambda captures the player. If it is null, no
        // reply is sent.
        ServerPlayer p = c.get().getSender();
        c.get().enqueueWork(() -> {
            if (p == null) return;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The gzip stream must close before toByteArray so its trailer is written; without
                // the trailer the client cannot decompress the data.
                try (GZIPOutputStream z = new GZIPOutputStream(out)) {
                    z.write(DamageData.GSON.toJson(Recorder.snapshot()).getBytes(StandardCharsets.UTF_8));
                }
                CH.send(PacketDistributor.PLAYER.with(() -> p), new Payload(out.toByteArray()));
            } catch (Exception ignored) {}
        });
        c.get().setPacketHandled(true);
    }

    /** Client-side arrival → decompress and hand to the client hooks. */
    private static void onPayload(Payload m, Supplier<NetworkEvent.Context> c) {
        // DistExecutor keeps the client-only hooks from running on a dedicated server.
        c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            try (GZIPInputStream z = new GZIPInputStream(new ByteArrayInputStream(m.gz))) {
                // clientData is replaced only after parsing succeeds. A corrupt payload keeps the
                // previous data and skips the hook.
                clientData = DamageData.GSON.fromJson(new String(z.readAllBytes(), StandardCharsets.UTF_8), DamageData.class);
                ClientHooks.dataArrived(clientData);
            } catch (Exception ignored) {}
        }));
        c.get().setPacketHandled(true);
    }

    private PsiNet() {}
}
