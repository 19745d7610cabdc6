/* Stand-in for Minecraft's client: the local player and level (copies of the server's, refreshed by its snapshots), the
 * options, the font, the open screen, the client commands, the chat and action bar, and the client tick. Joining a server
 * makes the client's connection end; each tick posts ClientTickEvent START and END around the screen's tick. */
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLevelSnapshot;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public Screen f_91080_;
    public final ForgeGui gui = new ForgeGui();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final RenderBuffers buffers = new RenderBuffers();
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    /** Screen size in GUI pixels. */
    public final int width = 480, height = 270;
    /** What the player was shown, oldest first; the host prints and clears it. */
    public final List<String> shown = new ArrayList<>();
    private ClientPacketListener connection;
    private float partialTick;

    public static Minecraft m_91087_() { return INSTANCE; }

    public ClientPacketListener m_91403_() { return connection; }
    public boolean m_91302_() { return true; }
    public float m_91296_() { return partialTick; }
    public void setPartialTick(float partialTick) { this.partialTick = partialTick; }
    public RenderBuffers m_91269_() { return buffers; }
    public void m_6937_(Runnable task) { task.run(); }

    /** Opens a screen (or closes the open one with null): the screen builds its widgets, then ScreenEvent.Init.Post. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, width, height);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen));
        }
    }

    /** Client commands are registered once, when the client starts. */
    public void start() { MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands)); }

    public void show(Component message, boolean actionBar) { shown.add((actionBar ? "[action bar] " : "[chat] ") + message.getString()); }

    /** Joins the server at the other end of the given connection end as the player with the given profile. */
    public void join(Connection clientEnd, UUID id, String name) {
        connection = new ClientPacketListener(clientEnd);
        f_91073_ = new ClientLevel(Level.OVERWORLD);
        f_91074_ = new LocalPlayer(f_91073_, new GameProfile(id, name));
        clientEnd.inbound = this::handle;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(f_91074_));
    }

    public void leave() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        m_91152_(null);
        connection = null; f_91073_ = null; f_91074_ = null;
    }

    /** A game message from the server: chat, or the level snapshot. */
    private void handle(Object message) {
        if (message instanceof ClientboundSystemChatPacket chat) show(chat.content(), chat.overlay());
        if (message instanceof ClientboundLevelSnapshot snap && f_91073_ != null) {
            f_91073_.setGameTime(snap.time());
            Set<Integer> seen = new HashSet<>();
            for (int i = 0; i < snap.entities().size(); i++) {
                CompoundTag t = snap.entities().m_128728_(i);
                int id = t.m_128451_("Id");
                seen.add(id);
                Entity e = f_91073_.m_6815_(id);
                if (e == null) {
                    e = t.m_128403_("UUID") && t.m_128342_("UUID").equals(f_91074_.m_20148_()) ? f_91074_ : create(t);
                    if (e == null) continue;
                    e.setId(id);
                    f_91073_.addEntity(e);
                }
                float yaw = e.m_146908_(), pitch = e.m_146909_();
                e.m_20258_(t);
                e.f_19859_ = yaw; e.f_19860_ = pitch;
                e.f_19797_++;
            }
            for (Entity e : List.copyOf(f_91073_.entities())) if (!seen.contains(e.m_19879_())) f_91073_.removeEntity(e);
        }
    }

    private Entity create(CompoundTag t) {
        if (t.m_128461_("Kind").equals("player")) return new Player(f_91073_, new GameProfile(t.m_128342_("UUID"), t.m_128461_("Name")));
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(t.m_128461_("Kind")));
        return type == null ? null : type.m_20615_(f_91073_);
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
