/*
 * Loads the mods as a dedicated server with a temporary config folder, then checks the result: of
 * this mod's two config specs, only one server-type config is registered; the combat runtime and
 * the recorder are on the Forge bus; the three client classes are not; and the overlay is absent
 * from the "psi" mod bus.
 */
package com.gallerio.psi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gallerio.psi.client.ClientHooks;
import com.gallerio.psi.combat.CombatConfig;
import com.gallerio.psi.combat.CombatRuntime;
import com.gallerio.psi.combat.client.CombatClient;
import com.gallerio.psi.data.Recorder;

import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading on a dedicated server: the client config and the client-only subscribers stay out. */
class DedicatedLoadingTest {
    @Test
    void dedicatedServerLeavesClientPartsOut(@TempDir Path config) {
        ModLoader.load(Dist.DEDICATED_SERVER, config);

        // Keeps only the configs built from this mod's two specs, so configs registered by the
        // other loaded mods do not count.
        List<ModConfig> mine = ModLoadingContext.get().configs.stream()
                .filter(c -> c.spec() == CombatConfig.SPEC || c.spec() == PsiConfig.SPEC).toList();
        // The list must be exactly [SERVER]: one matching config of the server type, with nothing
        // registered for the other spec.
        assertEquals(List.of(ModConfig.Type.SERVER), mine.stream().map(ModConfig::type).toList());
        assertTrue(MinecraftForge.EVENT_BUS.has(CombatRuntime.class));
        assertTrue(MinecraftForge.EVENT_BUS.has(Recorder.class));
        // Each class name is passed as the message, so a failure names the subscriber that leaked
        // onto the bus.
        for (Class<?> c : List.of(ClientHooks.class, CombatClient.class, HakiClient.Ticks.class))
            assertFalse(MinecraftForge.EVENT_BUS.has(c), c.getName());
        // The overlay is checked on the mod's own bus, looked up by the id "psi", rather than on
        // the Forge bus.
        assertFalse(ModLoader.MOD_BUSES.get("psi").has(HakiClient.Overlay.class));
    }
}
