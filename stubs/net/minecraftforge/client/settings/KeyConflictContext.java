/* Stand-in for Forge's KeyConflictContext: when a key binding is active. */
package net.minecraftforge.client.settings;

public enum KeyConflictContext { IN_GAME }
