/*
 * Mod entry point, constructed once at load. It registers both network channels, the server-side
 * combat config and the combat runtime event listener on every side. The client display config is
 * registered only on a physical client, since it drives HUD rendering.
 */
package com.gallerio.psi;

import com.gallerio.psi.combat.CombatConfig;
import com.gallerio.psi.combat.CombatNet;
import com.gallerio.psi.combat.CombatRuntime;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(PsiMod.ID)
public final class PsiMod {
    public static final String ID = "psi";

    public PsiMod() {
        PsiNet.init();
        CombatNet.init();
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER,
                CombatConfig.SPEC, "northwinds-small-improvements-server.toml");
        MinecraftForge.EVENT_BUS.register(new CombatRuntime());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, PsiConfig.SPEC, "northwinds-small-improvements-client.toml");
        }
    }
}
