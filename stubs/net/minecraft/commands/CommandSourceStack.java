/* Stand-in for Minecraft's CommandSourceStack: who runs a command, with which permission level, and where replies go. */
package net.minecraft.commands;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permission;
    /** Receives each reply, and whether it reports a failure. */
    private final BiConsumer<Component, Boolean> output;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permission, BiConsumer<Component, Boolean> output) {
        this.server = server; this.entity = entity; this.permission = permission; this.output = output;
    }

    public MinecraftServer getServer() { return server; }

    public Entity getEntity() { return entity; }

    public boolean m_6761_(int level) { return permission >= level; }

    public void m_288197_(Supplier<Component> message, boolean broadcast) { output.accept(message.get(), false); }

    public void m_81352_(Component message) { output.accept(message, true); }
}
