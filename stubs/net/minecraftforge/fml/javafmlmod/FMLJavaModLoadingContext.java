/* Stand-in for Forge's FMLJavaModLoadingContext: the event bus of the mod being built. */
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public final class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    IEventBus current;

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    public IEventBus getModEventBus() { return current; }

    /** Set by the loader while it builds a mod. */
    public void setModEventBus(IEventBus bus) { current = bus; }
}
