/* Stand-in for Mine Mine no Mi's Haki data: Busoshoku experience, overuse against its maximum, the exhaustion left (in
 * ticks) and the active Haki states (hardening, imbuing, full-body hardening, advanced / emission, infusion). */
package xyz.pixelatedw.mineminenomi.data.entity.haki;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public interface IHakiData extends INBTSerializable<CompoundTag> {
    float getBusoshokuHakiExp();

    void setBusoshokuHakiExp(float exp);

    int getHakiOveruse();

    void setHakiOveruse(int overuse);

    int getMaxOveruse();

    void setMaxOveruse(int max);

    int getExhaustion();

    void setExhaustion(int ticks);

    boolean isHardeningActive();

    void setHardeningActive(boolean on);

    boolean isImbuingActive();

    void setImbuingActive(boolean on);

    boolean isBusoFullbodyActive();

    void setBusoFullbodyActive(boolean on);

    boolean isAdvancedBusoActive();

    void setAdvancedBusoActive(boolean on);

    boolean isInfusionActive();

    void setInfusionActive(boolean on);
}
