/* Stand-in for Mine Mine no Mi's protected areas: boxes in a level, each saying whether abilities may be used inside. */
package xyz.pixelatedw.mineminenomi.data.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

public final class ProtectedAreasData {
    private static final Map<ServerLevel, ProtectedAreasData> BY_LEVEL = new WeakHashMap<>();
    private final List<ProtectedArea> areas = new ArrayList<>();

    public static ProtectedAreasData get(ServerLevel level) { return BY_LEVEL.computeIfAbsent(level, l -> new ProtectedAreasData()); }

    /** The first area containing the block at x, y, z. */
    public Optional<ProtectedArea> getProtectedArea(int x, int y, int z) {
        return areas.stream().filter(a -> a.contains(x, y, z)).findFirst();
    }

    public void addArea(ProtectedArea area) { areas.add(area); }

    public void removeArea(ProtectedArea area) { areas.remove(area); }

    /** The blocks from (x1, y1, z1) to (x2, y2, z2), both included. */
    public static final class ProtectedArea {
        private final int minX, minY, minZ, maxX, maxY, maxZ;
        private boolean abilities;

        public ProtectedArea(int x1, int y1, int z1, int x2, int y2, int z2, boolean abilities) {
            minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
            maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
            this.abilities = abilities;
        }

        public boolean contains(int x, int y, int z) { return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ; }

        public boolean canAbilitiesBeUsed() { return abilities; }

        public void setAbilitiesAllowed(boolean allowed) { abilities = allowed; }
    }
}
