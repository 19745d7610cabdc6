/* Stand-in for Mine Mine no Mi's Haki data: plain fields. */
package xyz.pixelatedw.mineminenomi.data.entity.haki;

import net.minecraft.nbt.CompoundTag;

public class HakiDataBase implements IHakiData {
    private float busoExp;
    private int overuse, maxOveruse, exhaustion;
    private boolean hardening, imbuing, fullbody, advanced, infusion;

    @Override public float getBusoshokuHakiExp() { return busoExp; }
    @Override public void setBusoshokuHakiExp(float exp) { busoExp = exp; }
    @Override public int getHakiOveruse() { return overuse; }
    @Override public void setHakiOveruse(int overuse) { this.overuse = overuse; }
    @Override public int getMaxOveruse() { return maxOveruse; }
    @Override public void setMaxOveruse(int max) { maxOveruse = max; }
    @Override public int getExhaustion() { return exhaustion; }
    @Override public void setExhaustion(int ticks) { exhaustion = ticks; }
    @Override public boolean isHardeningActive() { return hardening; }
    @Override public void setHardeningActive(boolean on) { hardening = on; }
    @Override public boolean isImbuingActive() { return imbuing; }
    @Override public void setImbuingActive(boolean on) { imbuing = on; }
    @Override public boolean isBusoFullbodyActive() { return fullbody; }
    @Override public void setBusoFullbodyActive(boolean on) { fullbody = on; }
    @Override public boolean isAdvancedBusoActive() { return advanced; }
    @Override public void setAdvancedBusoActive(boolean on) { advanced = on; }
    @Override public boolean isInfusionActive() { return infusion; }
    @Override public void setInfusionActive(boolean on) { infusion = on; }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag t = new CompoundTag();
        t.m_128347_("busoExp", busoExp);
        t.m_128405_("overuse", overuse);
        t.m_128405_("maxOveruse", maxOveruse);
        t.m_128405_("exhaustion", exhaustion);
        t.m_128379_("hardening", hardening);
        t.m_128379_("imbuing", imbuing);
        t.m_128379_("fullbody", fullbody);
        t.m_128379_("advanced", advanced);
        t.m_128379_("infusion", infusion);
        return t;
    }

    @Override
    public void deserializeNBT(CompoundTag t) {
        busoExp = (float) t.m_128459_("busoExp");
        overuse = t.m_128451_("overuse");
        maxOveruse = t.m_128451_("maxOveruse");
        exhaustion = t.m_128451_("exhaustion");
        hardening = t.m_128471_("hardening");
        imbuing = t.m_128471_("imbuing");
        fullbody = t.m_128471_("fullbody");
        advanced = t.m_128471_("advanced");
        infusion = t.m_128471_("infusion");
    }
}
