/* Stand-in for Minecraft's system chat message: text for the chat, or for the action bar when overlay is set. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSystemChatPacket(Component content, boolean overlay) {}
