/* Stand-in for Mine Mine no Mi's damage source handler implementation: plain storage, one per damage source (kept while
 * the source is in use). */
package xyz.pixelatedw.mineminenomi.api.damagesources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.damagesource.DamageSource;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

public final class DamageSourceHandler implements IDamageSourceHandler {
    private static final Map<DamageSource, IDamageSourceHandler> HANDLERS = Collections.synchronizedMap(new WeakHashMap<>());

    private final List<Map.Entry<NuDamageValue, Float>> values = new ArrayList<>();
    private final Map<AbilityCore<?>, Float> abilityPiercing = new HashMap<>();
    private float globalPiercing;
    private boolean bypassLogia, unavoidable;

    static IDamageSourceHandler of(DamageSource source) { return HANDLERS.computeIfAbsent(source, s -> new DamageSourceHandler()); }

    @Override public boolean isInitialized() { return !values.isEmpty(); }

    @Override public void addDamage(float amount, NuDamageValue value) { values.add(Map.entry(value, amount)); }

    @Override public List<Map.Entry<NuDamageValue, Float>> getDamageValues() { return List.copyOf(values); }

    @Override
    public float getTotalDamage() {
        float total = 0;
        for (Map.Entry<NuDamageValue, Float> e : values) total += e.getValue();
        return total;
    }

    @Override public boolean hasType(SourceType type) { return values.stream().anyMatch(e -> e.getKey().hasType(type)); }

    @Override public void addAbilityPiercing(float piercing, AbilityCore<?> core) { abilityPiercing.merge(core, piercing, Float::sum); }

    @Override public float getAbilityPiercing(AbilityCore<?> core) { return abilityPiercing.getOrDefault(core, 0f); }

    @Override public void addGlobalPiercing(float piercing) { globalPiercing += piercing; }

    @Override public float getGlobalPiercing() { return globalPiercing; }

    @Override public void bypassLogia() { bypassLogia = true; }

    @Override public boolean isBypassingLogia() { return bypassLogia; }

    @Override public void setUnavoidable() { unavoidable = true; }

    @Override public boolean isUnavoidable() { return unavoidable; }
}
