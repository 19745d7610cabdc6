/*
 * Loads the mod on the client side into a temporary config folder, then checks what the load left
 * behind. It expects both psi network channels to be registered. It expects the two mod configs in
 * the order server then client, with the client file written to disk. It also checks which classes
 * are subscribed to the game bus and which only to the mod bus.
 */
package com.gallerio.psi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gallerio.psi.client.ClientHooks;
import com.gallerio.psi.combat.CombatConfig;
import com.gallerio.psi.combat.CombatRuntime;
import com.gallerio.psi.combat.client.CombatClient;
import com.gallerio.psi.data.DryRun;
import com.gallerio.psi.data.PsiCommands;
import com.gallerio.psi.data.Recorder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading on a client: each test class runs in its own JVM (see the surefire settings), so the loader starts fresh. */
class LoadingTest {
    @Test
    void clientLoadRegistersChannelsConfigsAndSubscribers(@TempDir Path config) {
        ModLoader.load(Dist.CLIENT, config);

        assertTrue(NetworkRegistry.CHANNELS.containsKey(new ResourceLocation("psi", "main")));
        assertTrue(NetworkRegistry.CHANNELS.containsKey(new ResourceLocation("psi", "combat")));
        // Only configs whose spec is one of the two mod specs are kept, so configs registered by
        // anything else cannot disturb the order check.
        List<ModConfig> mine = ModLoadingContext.get().configs.stream()
                .filter(c -> c.spec() == CombatConfig.SPEC || c.spec() == PsiConfig.SPEC).toList();
        assertEquals(List.of(ModConfig.Type.SERVER, ModConfig.Type.CLIENT), mine.stream().map(ModConfig::type).toList());
        // Only the client file is checked on disk after a client load; the server config is
        // registered but its file is not looked for here.
        assertTrue(Files.exists(config.resolve("northwinds-small-improvements-client.toml")));

        IEventBus game = MinecraftForge.EVENT_BUS, modBus = ModLoader.MOD_BUSES.get("psi");
        for (Class<?> c : List.of(CombatRuntime.class, Recorder.class, DryRun.class, PsiCommands.class,
                ClientHooks.class, CombatClient.class, HakiClient.Ticks.class))
            assertTrue(game.has(c), c.getName());
        // Key handling and the overlay are mod-bus subscribers, unlike the runtime and client
        // classes above.
        assertTrue(modBus.has(CombatClient.Keys.class));
        assertTrue(modBus.has(HakiClient.Overlay.class));
        // Key handling must sit on the mod bus only; a registration on the game bus as well would
        // fail here.
        assertFalse(game.has(CombatClient.Keys.class));
    }
}
