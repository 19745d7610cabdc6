/* Stand-in for Minecraft's DamageType: only its key matters here. */
package net.minecraft.world.damagesource;

public final class DamageType {
    private DamageType() {}
}
