/* Stand-in for Mine Mine no Mi's entity stats: doriki, damage multiplier, combat mode, race, sub race and fighting style. */
package xyz.pixelatedw.mineminenomi.data.entity.stats;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

import xyz.pixelatedw.mineminenomi.api.FightingStyle;
import xyz.pixelatedw.mineminenomi.api.Race;

public interface IEntityStats extends INBTSerializable<CompoundTag> {
    double getDoriki();

    void setDoriki(double doriki);

    double getDamageMultiplier();

    void setDamageMultiplier(double multiplier);

    boolean isInCombatMode();

    void setCombatMode(boolean on);

    Optional<Race> getRace();

    void setRace(Race race);

    Optional<Race> getSubRace();

    void setSubRace(Race race);

    Optional<FightingStyle> getFightingStyle();

    void setFightingStyle(FightingStyle style);
}
