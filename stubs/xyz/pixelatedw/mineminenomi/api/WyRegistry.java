/* Stand-in for Mine Mine no Mi's registries: ability cores, races and fighting styles by id. The host registers the
 * entries, e.g. WyRegistry.ABILITIES.get().register(core.getId(), core). */
package xyz.pixelatedw.mineminenomi.api;

import java.util.function.Supplier;

import net.minecraftforge.registries.IForgeRegistry;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

public final class WyRegistry {
    private static final IForgeRegistry<AbilityCore<?>> ABILITY_ENTRIES = new IForgeRegistry<>();
    private static final IForgeRegistry<Race> RACE_ENTRIES = new IForgeRegistry<>();
    private static final IForgeRegistry<FightingStyle> STYLE_ENTRIES = new IForgeRegistry<>();

    public static final Supplier<IForgeRegistry<AbilityCore<?>>> ABILITIES = () -> ABILITY_ENTRIES;
    public static final Supplier<IForgeRegistry<Race>> RACES = () -> RACE_ENTRIES;
    public static final Supplier<IForgeRegistry<FightingStyle>> FIGHTING_STYLES = () -> STYLE_ENTRIES;

    private WyRegistry() {}
}
