/* Stand-in for Forge's mod loader: for each folder or jar on the class path that holds a META-INF/mods.toml it finds the
 * @Mod classes and the @Mod.EventBusSubscriber classes. In mod id order it builds each mod (with its own mod event bus),
 * then registers the mod's subscribers for the current Dist on the game bus or its mod bus. On a client it then posts the
 * key mapping and overlay registration events on each mod bus. The mixin configs are handed to MixinApplier first. */
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.MixinApplier;

public final class ModLoader {
    /** Each loaded mod's event bus, by mod id. */
    public static final Map<String, IEventBus> MOD_BUSES = new TreeMap<>();

    public static void load(Dist dist, Path configDir) {
        FMLEnvironment.dist = dist;
        FMLPaths.CONFIGDIR.set(configDir);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        MixinApplier.load(loader, dist);
        Map<String, Class<?>> mods = new TreeMap<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> c : scan(loader)) {
            if (c.isAnnotationPresent(Mod.class)) mods.put(c.getAnnotation(Mod.class).value(), c);
            if (c.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(c);
        }
        ModList.get().ids.addAll(mods.keySet());
        mods.forEach((id, type) -> {
            IEventBus bus = new IEventBus();
            MOD_BUSES.put(id, bus);
            FMLJavaModLoadingContext.get().setModEventBus(bus);
            try {
                type.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to build mod " + id, e);
            }
            for (Class<?> c : subscribers) {
                Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (!s.modid().equals(id) || !Arrays.asList(s.value()).contains(dist)) continue;
                (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? bus : MinecraftForge.EVENT_BUS).register(c);
            }
        });
        if (dist == Dist.CLIENT) MOD_BUSES.forEach((id, bus) -> {
            bus.post(new RegisterKeyMappingsEvent(Minecraft.m_91087_().f_91066_));
            bus.post(new RegisterGuiOverlaysEvent(id));
        });
    }

    /** Every class under each class path root that holds a META-INF/mods.toml, loaded without running it. */
    private static List<Class<?>> scan(ClassLoader loader) {
        List<Class<?>> out = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                if (!url.getProtocol().equals("file")) continue;
                Path root = Path.of(url.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                        String name = root.relativize(p).toString().replace('/', '.').replace('\\', '.');
                        out.add(Class.forName(name.substring(0, name.length() - 6), false, loader));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private ModLoader() {}
}
