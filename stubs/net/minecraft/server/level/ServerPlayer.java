/* Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection; messages go over it to the client. */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    /** Ticks of protection after joining. */
    private int f_8921_;

    /**
     * The protection counter starts at 0 and nothing here raises it; Minecraft's ServerPlayer
     * starts it at 60 ticks.
     */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        f_8924_ = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (f_8906_ != null) f_8906_.f_9742_.send(new ClientboundSystemChatPacket(message, actionBar));
    }

    @Override
    public boolean m_6673_(DamageSource source) { return f_8921_ > 0 || super.m_6673_(source); }

    @Override
    public void tick() {
        if (f_8921_ > 0) f_8921_--;
        super.tick();
    }
}
