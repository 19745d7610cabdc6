/* Stand-in for Forge's DistExecutor: runs code only on the given Dist. */
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class DistExecutor {
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> code) {
        if (FMLEnvironment.dist == dist) code.get().run();
    }

    private DistExecutor() {}
}
