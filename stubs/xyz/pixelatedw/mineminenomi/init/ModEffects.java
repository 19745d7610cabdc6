/* Stand-in for Mine Mine no Mi's status effects, made when this class loads. */
package xyz.pixelatedw.mineminenomi.init;

import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffect;

public final class ModEffects {
    public static final Supplier<MobEffect> UNCONSCIOUS = effect("unconscious"), HANDCUFFED = effect("handcuffed"),
            HANDCUFFED_KAIROSEKI = effect("handcuffed_kairoseki"), HANDCUFFED_EXPLOSIVE = effect("handcuffed_explosive");

    private static Supplier<MobEffect> effect(String id) {
        MobEffect e = new MobEffect("mineminenomi:" + id);
        return () -> e;
    }

    /** Loads the class, which makes the effects. */
    public static void init() {}

    private ModEffects() {}
}
