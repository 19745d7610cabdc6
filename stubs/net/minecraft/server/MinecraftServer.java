/* Stand-in for Minecraft's server: one level, the player list, the command dispatcher and the tick. Each tick posts
 * ServerTickEvent START, advances the level's time, ticks every entity, posts END, then sends each connected client a
 * snapshot of the level's entities. */
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLevelSnapshot;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class MinecraftServer {
    private final Path worldDir;
    private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);
    private final PlayerList players = new PlayerList();
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    public MinecraftServer(Path worldDir) { this.worldDir = worldDir; }

    public ServerLevel m_129783_() { return overworld; }

    public PlayerList m_6846_() { return players; }

    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }

    /**
     * Only these two events are posted; Forge's server also posts ServerAboutToStartEvent and
     * ServerStartingEvent before ServerStartedEvent.
     */
    public void start() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /**
     * Only ServerStoppingEvent is posted and nothing is saved; Forge's server also saves the world
     * and then posts ServerStoppedEvent.
     */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
    }

    /**
     * No PlayerLoggedInEvent is posted here, unlike Forge's server, which posts one when a player
     * joins.
     */
    public void login(ServerPlayer player, Connection serverEnd) {
        player.f_8906_ = new ServerGamePacketListenerImpl(serverEnd, player);
        players.m_11314_().add(player);
        overworld.addEntity(player);
        sendSnapshots();
    }

    public void logout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.m_11314_().remove(player);
        overworld.removeEntity(player);
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        overworld.setGameTime(overworld.m_46467_() + 1);
        for (Entity e : List.copyOf(overworld.entities())) if (e.m_6084_() || e instanceof Player) e.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        sendSnapshots();
    }

    /** Sends each connected client the level's time and the state of its entities. */
    public void sendSnapshots() {
        ListTag entities = new ListTag();
        for (Entity e : overworld.entities()) {
            CompoundTag t = e.m_20240_(new CompoundTag());
            t.m_128473_("ForgeCaps");
            t.m_128405_("Id", e.m_19879_());
            t.m_128359_("Kind", e instanceof Player ? "player" : String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())));
            entities.add(t);
        }
        for (ServerPlayer p : players.m_11314_()) p.f_8906_.f_9742_.send(new ClientboundLevelSnapshot(overworld.m_46467_(), entities));
    }

    /** Runs a command typed by a player; failures come back to the player in red. */
    public void runCommand(ServerPlayer player, String command, int permission) {
        CommandSourceStack source = new CommandSourceStack(this, player, permission,
                (message, failed) -> player.m_5661_(failed ? Component.m_237113_("§c" + message.getString()) : message, false));
        try {
            commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        }
    }
}
