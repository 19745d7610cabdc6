/* Stand-in for the game's entity tracking: after each server tick the client gets the level's time and, for every entity,
 * its saved state without the data other mods attach (they sync that themselves). */
package net.minecraft.network.protocol.game;

import net.minecraft.nbt.ListTag;

public record ClientboundLevelSnapshot(long time, ListTag entities) {}
