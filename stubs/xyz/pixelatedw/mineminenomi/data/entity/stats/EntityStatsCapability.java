/* Stand-in for Mine Mine no Mi's entity stats capability: players carry stats (attached on first use and saved with the
 * player); any other entity has none. get and getLazy answer the same. */
package xyz.pixelatedw.mineminenomi.data.entity.stats;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class EntityStatsCapability {
    public static final String KEY = "mineminenomi:entity_stats";

    public static Optional<IEntityStats> get(Entity entity) {
        return entity instanceof Player p ? Optional.of(p.capability(KEY, EntityStatsBase::new)) : Optional.empty();
    }

    public static Optional<IEntityStats> getLazy(Entity entity) { return get(entity); }

    private EntityStatsCapability() {}
}
