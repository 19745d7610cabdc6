/* Stand-in for Minecraft's SoundEvents: the sounds the mod plays, named by their fields. */
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent f_12347_ = new SoundEvent("f_12347_");
    public static final SoundEvent f_12346_ = new SoundEvent("f_12346_");
    public static final SoundEvent f_11668_ = new SoundEvent("f_11668_");

    private SoundEvents() {}
}
