/* Stand-in for Minecraft's player Abilities: the switches the mod touches and the walking speed. */
package net.minecraft.world.entity.player;

public final class Abilities {
    public boolean f_35934_, f_35937_, f_35935_;

    public float m_35947_() { return 0.1f; }
}
