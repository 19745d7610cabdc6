/* Stand-in for Mine Mine no Mi's Haki capability: players carry Haki data (attached on first use and saved with the
 * player); any other entity has none. get and getLazy answer the same. */
package xyz.pixelatedw.mineminenomi.data.entity.haki;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class HakiCapability {
    public static final String KEY = "mineminenomi:haki";

    public static Optional<IHakiData> get(Entity entity) {
        return entity instanceof Player p ? Optional.of(p.capability(KEY, HakiDataBase::new)) : Optional.empty();
    }

    public static Optional<IHakiData> getLazy(Entity entity) { return get(entity); }

    private HakiCapability() {}
}
