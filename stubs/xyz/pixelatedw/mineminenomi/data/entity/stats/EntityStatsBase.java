/* Stand-in for Mine Mine no Mi's entity stats data: plain fields; race, sub race and style are saved by registry id. A null
 * race, sub race or style means none. */
package xyz.pixelatedw.mineminenomi.data.entity.stats;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

import xyz.pixelatedw.mineminenomi.api.FightingStyle;
import xyz.pixelatedw.mineminenomi.api.Race;
import xyz.pixelatedw.mineminenomi.api.WyRegistry;

public class EntityStatsBase implements IEntityStats {
    private double doriki, damageMultiplier = 1;
    private boolean combatMode;
    private Race race, subRace;
    private FightingStyle style;

    @Override public double getDoriki() { return doriki; }
    @Override public void setDoriki(double doriki) { this.doriki = doriki; }
    @Override public double getDamageMultiplier() { return damageMultiplier; }
    @Override public void setDamageMultiplier(double multiplier) { damageMultiplier = multiplier; }
    @Override public boolean isInCombatMode() { return combatMode; }
    @Override public void setCombatMode(boolean on) { combatMode = on; }
    @Override public Optional<Race> getRace() { return Optional.ofNullable(race); }
    @Override public void setRace(Race race) { this.race = race; }
    @Override public Optional<Race> getSubRace() { return Optional.ofNullable(subRace); }
    @Override public void setSubRace(Race race) { subRace = race; }
    @Override public Optional<FightingStyle> getFightingStyle() { return Optional.ofNullable(style); }
    @Override public void setFightingStyle(FightingStyle style) { this.style = style; }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag t = new CompoundTag();
        t.m_128347_("doriki", doriki);
        t.m_128347_("damageMultiplier", damageMultiplier);
        t.m_128379_("combatMode", combatMode);
        t.m_128359_("race", id(WyRegistry.RACES.get(), race));
        t.m_128359_("subRace", id(WyRegistry.RACES.get(), subRace));
        t.m_128359_("fightingStyle", id(WyRegistry.FIGHTING_STYLES.get(), style));
        return t;
    }

    @Override
    public void deserializeNBT(CompoundTag t) {
        doriki = t.m_128459_("doriki");
        damageMultiplier = t.m_128441_("damageMultiplier") ? t.m_128459_("damageMultiplier") : 1;
        combatMode = t.m_128471_("combatMode");
        race = entry(WyRegistry.RACES.get(), t.m_128461_("race"));
        subRace = entry(WyRegistry.RACES.get(), t.m_128461_("subRace"));
        style = entry(WyRegistry.FIGHTING_STYLES.get(), t.m_128461_("fightingStyle"));
    }

    private static <V> String id(IForgeRegistry<V> registry, V value) {
        ResourceLocation id = value == null ? null : registry.getKey(value);
        return id == null ? "" : id.toString();
    }

    private static <V> V entry(IForgeRegistry<V> registry, String id) {
        return id.isEmpty() ? null : registry.getValue(new ResourceLocation(id));
    }
}
