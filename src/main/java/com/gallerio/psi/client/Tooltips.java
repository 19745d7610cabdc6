/*
 * Adds a dynamic description line to each ability named in the received damage table. install
 * registers the line once per ability, and line recomputes it each time the description is built.
 * It uses the viewing entity's stats, Haki experience, attributes, held item and active Haki
 * states, run through Calc against a default Defender. Because line reads the static data field,
 * lines registered for an earlier table use the newest one.
 */
package com.gallerio.psi.client;

import com.gallerio.psi.data.DamageData;
import com.gallerio.psi.data.Recorder;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import xyz.pixelatedw.mineminenomi.abilities.haki.HakiHelper;
import xyz.pixelatedw.mineminenomi.api.WyRegistry;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityDescriptionLine;
import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.init.ModAttributes;

/**
 * Adds a line to the in-game ability descriptions: the listed base at the real 0.4 hit
 * scale, and what the viewing entity would currently deal per hit against a target
 * without armor, using its live stats, Haki and held item.
 */
final class Tooltips {

    /**
     * Holds the abilities that already have the line, so repeated installs do not add it twice.
     * The weak keys mean this set alone does not keep an ability core in memory.
     */
    private static final Set<AbilityCore<?>> DONE = Collections.newSetFromMap(new WeakHashMap<>());
    static DamageData data;

    static void install(DamageData d) {
        data = d;
        for (var id : d.abilities.keySet()) {
            // A failure for one id is swallowed, and the other ids still get their line.
            try {
                var core = WyRegistry.ABILITIES.get().getValue(new ResourceLocation(id));
                // Unknown ids, abilities already extended and abilities without a description list
                // are skipped.
                if (core == null || DONE.contains(core) || core.getDescription() == null) continue;
                core.getDescription().add(AbilityDescriptionLine.of((e, a) -> line(id, e)));
                DONE.add(core);
            } catch (Throwable ignored) {
            }
        }
    }

    private static Component line(String id, LivingEntity e) {
        // Reading the field once means one call uses a single table even if install replaces it
        // meanwhile.
        var d = data;
        var a = d == null ? null : d.abilities.get(id);
        // An empty component is shown when no table is loaded, when the ability is missing from
        // it, or when there is no entity.
        if (a == null || e == null) return Component.m_237119_();

        var at = new Calc.Attacker();
        EntityStatsCapability.getLazy(e).ifPresent(s -> {
            at.doriki = s.getDoriki();
            at.mult = s.getDamageMultiplier();
        });
        HakiCapability.getLazy(e).ifPresent(h -> at.hakiExp = h.getBusoshokuHakiExp());
        var punch = e.m_21051_(ModAttributes.PUNCH_DAMAGE.get());
        at.punch = punch == null ? 0 : punch.m_22135_();
        // One point is subtracted and the result floored at zero, so only attack damage above 1
        // counts as a weapon bonus.
        at.weapon = Math.max(0, e.m_21133_(Attributes.f_22281_) - 1);
        at.key = Recorder.attackerKey(e);
        // Any held item counts as a sword.
        at.hold = e.m_21205_().m_41619_() ? Calc.Hold.FIST : Calc.Hold.SWORD;
        at.basicBuso = HakiHelper.hasHardeningActive(e, false, false)
                || HakiHelper.hasImbuingActive(e, false, false);
        at.advancedBuso = HakiHelper.hasAdvancedBusoActive(e);
        at.infusion = HakiHelper.hasInfusionActive(e);

        // A default Defender has zero armor and toughness, which matches the "vs no armor" text.
        var r = Calc.run(d, a, at, new Calc.Defender());

        // The hit count is only mentioned for moves that land more than one hit per use.
        var hits = r.hitsPerUse() > 1.05
                ? String.format(Locale.ROOT, ", ~%.1f hits/use", r.hitsPerUse()) : "";
        return Component.m_237113_(String.format(Locale.ROOT,
                "Listed %.1f -> real hit %.1f (x0.4)%s | You now: ~%.1f per hit vs no armor%s",
                r.base(), r.scaled(),
                r.varies() ? " (varies)" : "", r.perHit(), hits))
                .m_130940_(ChatFormatting.DARK_AQUA);
    }

    private Tooltips() {}
}
