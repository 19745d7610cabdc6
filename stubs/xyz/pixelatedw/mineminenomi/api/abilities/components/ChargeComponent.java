/* Stand-in for Mine Mine no Mi's ChargeComponent: whether an ability is being charged (one use starts the charge, the
 * next use releases it). */
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import net.minecraft.nbt.CompoundTag;

public class ChargeComponent extends AbilityComponent {
    private boolean charging;

    public boolean isCharging() { return charging; }

    public void startCharging() { charging = true; }

    public void stopCharging() { charging = false; }

    @Override public void save(CompoundTag tag) { tag.m_128379_("charging", charging); }

    @Override public void load(CompoundTag tag) { charging = tag.m_128471_("charging"); }
}
