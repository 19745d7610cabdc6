/* Stand-in for Minecraft's MobEffects: the two effects the mod applies, named by their fields. */
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect("f_19597_");
    public static final MobEffect f_19613_ = new MobEffect("f_19613_");

    private MobEffects() {}
}
