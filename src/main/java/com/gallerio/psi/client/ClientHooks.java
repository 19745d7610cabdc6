/*
 * Fetches the damage table and opens the simulator using tick countdowns. Joining schedules a
 * table request 100 ticks later, and /psisim requests the table and opens the screen two ticks
 * later. A received table is passed to Tooltips.
 */
package com.gallerio.psi.client;

import com.gallerio.psi.PsiMod;
import com.gallerio.psi.PsiNet;
import com.gallerio.psi.data.DamageData;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side hooks: the /psisim command, opening the simulator screen and fetching
 * the damage table from the server.
 */
@Mod.EventBusSubscriber(modid = PsiMod.ID, value = Dist.CLIENT)
public final class ClientHooks {

    /**
     * These are tick countdowns: values at or below zero are idle, and each one fires once on
     * reaching zero.
     */
    private static int openIn = -1, joinIn = -1;

    /** Asks the server for the damage table, if the server has this mod's channel. */
    public static void requestData() {
        var conn = Minecraft.m_91087_().m_91403_();
        // When the server side lacks this channel nothing is sent, so no table arrives.
        if (conn != null && PsiNet.CH.isRemotePresent(conn.m_104910_())) {
            PsiNet.CH.sendToServer(new PsiNet.Request());
        }
    }

    /** Installs the ability description lines for the received table. */
    public static void dataArrived(DamageData data) {
        Tooltips.install(data);
    }

    /** Requests the table 100 ticks after joining. */
    @SubscribeEvent
    public static void join(ClientPlayerNetworkEvent.LoggingIn event) {
        joinIn = 100;
    }

    @SubscribeEvent
    public static void commands(RegisterClientCommandsEvent event) {
        // Client-side command that opens the simulator screen.
        event.getDispatcher().register(Commands.m_82127_("psisim").executes(c -> {
            requestData();
            openIn = 2; // give the data a moment to arrive
            return 1;
        }));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Acting only in the END phase steps each countdown once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        // The screen opens whether or not the requested table has arrived by then.
        if (openIn > 0 && --openIn == 0) Minecraft.m_91087_().m_91152_(new SimScreen());
        if (joinIn > 0 && --joinIn == 0) requestData();
    }

    private ClientHooks() {}
}
