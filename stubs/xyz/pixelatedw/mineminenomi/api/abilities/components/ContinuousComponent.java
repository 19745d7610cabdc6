/* Stand-in for Mine Mine no Mi's ContinuousComponent: whether a toggled ability is switched on. */
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import net.minecraft.nbt.CompoundTag;

public class ContinuousComponent extends AbilityComponent {
    private boolean isContinuous;

    public boolean isContinuous() { return isContinuous; }

    public void startContinuity() { isContinuous = true; }

    public void stopContinuity() { isContinuous = false; }

    @Override public void save(CompoundTag tag) { tag.m_128379_("continuous", isContinuous); }

    @Override public void load(CompoundTag tag) { isContinuous = tag.m_128471_("continuous"); }
}
