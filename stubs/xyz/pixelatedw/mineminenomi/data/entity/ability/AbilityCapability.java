/* Stand-in for Mine Mine no Mi's ability capability: players carry ability data (attached on first use and saved with the
 * player); any other entity has none. get and getLazy answer the same. */
package xyz.pixelatedw.mineminenomi.data.entity.ability;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class AbilityCapability {
    public static final String KEY = "mineminenomi:abilities";

    public static Optional<IAbilityData> get(Entity entity) {
        return entity instanceof Player p ? Optional.of(p.capability(KEY, AbilityDataBase::new)) : Optional.empty();
    }

    public static Optional<IAbilityData> getLazy(Entity entity) { return get(entity); }

    private AbilityCapability() {}
}
