/* Stand-in for Mine Mine no Mi's devil fruit capability: players carry devil fruit data (attached on first use and saved
 * with the player); any other entity has none. get and getLazy answer the same. */
package xyz.pixelatedw.mineminenomi.data.entity.devilfruit;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class DevilFruitCapability {
    public static final String KEY = "mineminenomi:devil_fruit";

    public static Optional<IDevilFruit> get(Entity entity) {
        return entity instanceof Player p ? Optional.of(p.capability(KEY, DevilFruitBase::new)) : Optional.empty();
    }

    public static Optional<IDevilFruit> getLazy(Entity entity) { return get(entity); }

    private DevilFruitCapability() {}
}
