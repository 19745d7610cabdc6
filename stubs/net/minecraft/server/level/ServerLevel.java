/* Stand-in for Minecraft's ServerLevel: a level run by the server. */
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { super(dimension, false); this.server = server; }

    public MinecraftServer getServer() { return server; }

    /**
     * Leaves out players with no listener set; Minecraft's list holds each player added to the
     * level.
     */
    public List<ServerPlayer> m_6907_() {
        return entities().stream().filter(e -> e instanceof ServerPlayer p && p.f_8906_ != null).map(e -> (ServerPlayer) e).toList();
    }
}
