/* Stand-in for Mine Mine no Mi's player stats screen: three page buttons on the left (Stats, Haki, Abilities, at x 8 and
 * y 8 / 32 / 56, 100 x 20) and the local player's data for the chosen page as text from x 150. */
package xyz.pixelatedw.mineminenomi.ui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import xyz.pixelatedw.mineminenomi.api.FightingStyle;
import xyz.pixelatedw.mineminenomi.api.Race;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiCapability;
import xyz.pixelatedw.mineminenomi.data.entity.haki.IHakiData;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.IEntityStats;
import xyz.pixelatedw.mineminenomi.init.ModAbilityComponents;

public class PlayerStatsScreen extends Screen {
    private static final String[] PAGES = {"Stats", "Haki", "Abilities"};
    private int page;

    public PlayerStatsScreen() { super(Component.m_237113_("Player Stats")); }

    @Override
    protected void m_7856_() {
        for (int i = 0; i < PAGES.length; i++) {
            int p = i;
            m_142416_(Button.m_253074_(Component.m_237113_(PAGES[i]), b -> page = p).m_252987_(8, 8 + 24 * i, 100, 20).m_253136_());
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
        int y = 10;
        for (String line : lines()) { g.m_280488_(f_96547_, line, 150, y, 0xFFFFFF); y += 12; }
    }

    private List<String> lines() {
        List<String> out = new ArrayList<>();
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return out;
        out.add(PAGES[page] + " of " + p.m_7755_().getString());
        if (page == 0) {
            IEntityStats s = EntityStatsCapability.get(p).get();
            out.add(String.format(Locale.ROOT, "Doriki: %.0f", s.getDoriki()));
            out.add(String.format(Locale.ROOT, "Damage multiplier: x%.2f", s.getDamageMultiplier()));
            out.add("Combat mode: " + (s.isInCombatMode() ? "on" : "off"));
            out.add("Race: " + s.getRace().map(Race::getName).orElse("none")
                    + s.getSubRace().map(r -> " (" + r.getName() + ")").orElse(""));
            out.add("Fighting style: " + s.getFightingStyle().map(FightingStyle::getName).orElse("none"));
            out.add("Devil fruit: " + DevilFruitCapability.get(p).get().getDevilFruit().map(Object::toString).orElse("none"));
        } else if (page == 1) {
            IHakiData h = HakiCapability.get(p).get();
            out.add(String.format(Locale.ROOT, "Busoshoku exp: %.1f", h.getBusoshokuHakiExp()));
            out.add("Overuse: " + h.getHakiOveruse() + " / " + h.getMaxOveruse());
            if (h.getExhaustion() > 0) out.add("Exhausted: " + (h.getExhaustion() + 19) / 20 + "s");
            out.add("Hardening: " + on(h.isHardeningActive()) + ", Imbuing: " + on(h.isImbuingActive())
                    + ", Full body: " + on(h.isBusoFullbodyActive()));
            out.add("Advanced: " + on(h.isAdvancedBusoActive()) + ", Infusion: " + on(h.isInfusionActive()));
        } else {
            for (IAbility a : AbilityCapability.get(p).get().getEquippedAbilities()) {
                boolean cont = a.getComponent(ModAbilityComponents.CONTINUOUS.get()).map(c -> c.isContinuous()).orElse(false);
                boolean charge = a.getComponent(ModAbilityComponents.CHARGE.get()).map(c -> c.isCharging()).orElse(false);
                out.add(a.getCore().getLocalizedName().getString() + (cont ? " (on)" : "") + (charge ? " (charging)" : ""));
            }
            if (out.size() == 1) out.add("No abilities equipped");
        }
        return out;
    }

    private static String on(boolean b) { return b ? "on" : "off"; }
}
