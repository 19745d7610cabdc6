/* Stand-in for Minecraft's ChatFormatting: the one colour the mod asks for. */
package net.minecraft;

public enum ChatFormatting { DARK_AQUA }
