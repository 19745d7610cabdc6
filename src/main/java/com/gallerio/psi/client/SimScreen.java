/*
 * Lays out and draws a two-column damage comparison screen: the left column edits one shared
 * hitting build (ATK), picks an ability from the server-recorded DamageData and edits a list of
 * defenders, while the right column runs Calc.run for each defender and explains the selected row
 * step by step. All form state lives in static fields, so it survives closing and reopening the
 * screen. Every button or text change mutates that state and then calls m_232761_ so m_7856_
 * re-creates the widgets from it. Drawing in m_88315_ repeats the layout arithmetic of the init
 * methods, so positions in both must change together.
 */
package com.gallerio.psi.client;

import com.gallerio.psi.PsiNet;
import com.gallerio.psi.data.DamageData;
import com.gallerio.psi.data.Recorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attributes;

import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiCapability;
import xyz.pixelatedw.mineminenomi.data.entity.stats.EntityStatsCapability;
import xyz.pixelatedw.mineminenomi.init.ModAttributes;

/**
 * Build comparison tool.
 *
 * Layout: a narrow control column (attacker / ability / defenders, one section
 * visible at a time via tabs) and a wide results column that compares the damage
 * each defender takes, plus a step-by-step breakdown of how the selected row's
 * number is worked out.
 */
public final class SimScreen extends Screen {

    /**
     * Static, so every SimScreen instance and the Presets save/load slots work on these same two
     * objects.
     */
    private static final Calc.Attacker ATK = new Calc.Attacker();
    /**
     * This screen never removes the last entry: m_7856_ seeds one Defender when the list is empty
     * and Remove refuses to go below one, so row #1 exists for the vs #1 column.
     */
    private static final List<Calc.Defender> DEFS = new ArrayList<>();
    /**
     * Which left-column section is built; ignored while picking is a valid index.
     */
    private static Tab tab = Tab.ABILITY;
    private static String abilityId;
    /**
     * Filter texts; an empty string means no filtering.
     */
    private static String search = "", pickSearch = "";
    /**
     * Scroll values are the index of the first visible row and are re-clamped on every rebuild;
     * selectedRow indexes DEFS for the breakdown.
     */
    private static int abilityScroll, defScroll, pickScroll, selectedRow;
    /**
     * Index into DEFS of the defender whose key is being picked, or -1 when no picker is open.
     */
    private static int picking = -1;

    // palette
    private static final int BG = 0xC0101018, PANEL = 0xA0202030, LINE = 0xFF3A3A55;
    private static final int HEAD = 0xFFFFD86B, TEXT = 0xFFE8E8E8, DIM = 0xFF9A9AAE;
    private static final int GOOD = 0xFF7CE38B, BAD = 0xFFFF7B7B, SEL = 0x60FFD86B;

    // re-seed the form when the data identity changes (e.g. a refresh delivered new stats)
    private DamageData builtWith;
    /**
     * Worked example: a 480 px wide screen gives 480 * 45 / 100 = 216, inside the 190..260 range;
     * 300 px gives 135, raised to 190.
     */
    private int leftW;     // control-column width, scales with the screen
    private int rightX;    // results-column origin

    public SimScreen() {
        super(Component.m_237113_("Build Comparison"));
    }

    /**
     * May be null until the server answers, so every caller checks it and reads it fresh rather
     * than caching it.
     */
    private DamageData data() { return PsiNet.clientData; }

    /**
     * Compares by identity, so both the first arrival (null to data) and any refresh that delivers
     * a new object rebuild the form.
     */
    public void m_86600_() {
        if (data() != builtWith) { builtWith = data(); m_232761_(); }
    }

    public boolean m_7043_() { return false; }

    /**
     * Runs on every rebuild, so it must re-derive everything from the static state.
     */
    protected void m_7856_() {
        // reserve most of the screen for results
        leftW = Math.max(190, Math.min(260, f_96543_ * 45 / 100));
        rightX = leftW + 12;

        DamageData d = data();

        // Added before the null check so the refresh button exists even while waiting for data.
        m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> ClientHooks.requestData())
                .m_252987_(f_96543_ - 56, 4, 52, 14)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_("Get the latest recorded data from the server.")))
                .m_253136_());

        // Without data only the refresh button is built; the render path shows a waiting message
        // instead.
        if (d == null) return;
        if (DEFS.isEmpty()) DEFS.add(new Calc.Defender());

        // Tabs sit at y 22 and section content starts at y 42; m_88315_ and m_6375_ hard-code
        // positions derived from these.
        int x = 6, y = 22;
        tabButton(Tab.ATTACKER, "Attacker", x, y);
        // Each tab takes a third of leftW - 6; with leftW 216 the tabs start at 6, 76 and 146 and
        // are 68 px wide.
        tabButton(Tab.ABILITY, "Ability", x + (leftW - 6) / 3, y);
        tabButton(Tab.DEFENDERS, "Defenders (" + DEFS.size() + ")", x + 2 * (leftW - 6) / 3, y);
        y += 20;

        // The bounds check lets a stale picking index, left over after the list shrank, fall
        // through to the normal tab.
        if (picking >= 0 && picking < DEFS.size()) { initPicker(d, x, y); return; }

        switch (tab) {
            case ATTACKER -> initAttacker(x, y);
            case ABILITY -> initAbility(d, x, y);
            case DEFENDERS -> initDefenders(d, x, y);
        }
    }

    private void tabButton(Tab t, String label, int x, int y) {
        // Highlights the label only when its tab is current and no picker is open; clicking closes
        // any picker before rebuilding.
        Button b = Button.m_253074_(Component.m_237113_((tab == t && picking < 0 ? "§e" : "") + label), btn -> {
                    tab = t; picking = -1; m_232761_();
                })
                .m_252987_(x, y, (leftW - 6) / 3 - 2, 16).m_253136_();
        m_142416_(b);
    }

    /* ---------------- attacker tab ---------------- */

    private void initAttacker(int x, int y) {
        // Number boxes are right-aligned in the column; their labels are drawn separately in
        // m_88315_ at y 47 + i * 18, matching these 18 px steps.
        int fx = x + leftW - 76;
        field(fx, y + 2, 64, ATK.doriki, v -> ATK.doriki = v, "Attacker's Doriki (strength). Raises Haki damage bonuses.");
        field(fx, y + 20, 64, ATK.hakiExp, v -> ATK.hakiExp = v, "Busoshoku (Armament) Haki experience.");
        field(fx, y + 38, 64, ATK.punch, v -> ATK.punch = v, "Bonus punch damage (from race, style, zoan forms...). Added to fist abilities.");
        field(fx, y + 56, 64, ATK.weapon, v -> ATK.weapon = v, "Held weapon damage. Added to sword/blunt abilities.");
        field(fx, y + 74, 64, ATK.mult, v -> ATK.mult = v, "Damage multiplier on the character (1 = normal).");

        // Three toggles share the row with 2 px gaps; leftW 216 gives 68 px each.
        int bw3 = (leftW - 10) / 3;
        toggle(x, y + 96, bw3, "Armament", ATK.basicBuso, () -> ATK.basicBuso = !ATK.basicBuso,
                "Armament (hardening/imbuing) Haki active.");
        toggle(x + bw3 + 2, y + 96, bw3, "Advanced", ATK.advancedBuso, () -> ATK.advancedBuso = !ATK.advancedBuso,
                "Emission or Internal Destruction active (replaces basic Armament bonus).");
        toggle(x + 2 * (bw3 + 2), y + 96, bw3, "Infusion", ATK.infusion, () -> ATK.infusion = !ATK.infusion,
                "Haoshoku infusion active.");

        m_142416_(Button.m_253074_(Component.m_237113_("Holding: " + cap(ATK.hold.name())), b -> {
                    // Cycles forward through the first three Hold values and wraps back to the
                    // first.
                    ATK.hold = Calc.Hold.values()[(ATK.hold.ordinal() + 1) % 3];
                    m_232761_();
                })
                .m_252987_(x, y + 116, leftW / 2 - 6, 16)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_("Fist: punch bonus applies to fist moves. Sword/Blunt: weapon damage applies to slash/blunt moves.")))
                .m_253136_());

        // Rebuild after copying so the number boxes show the new values.
        m_142416_(Button.m_253074_(Component.m_237113_("Use my stats"), b -> { useMine(); m_232761_(); })
                .m_252987_(x + leftW / 2 - 4, y + 116, leftW / 2 - 6, 16)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_("Copy your own Doriki, Haki, punch, weapon and multiplier.")))
                .m_253136_());

        // presets
        for (int i = 0; i < 3; i++) {
            final int slot = i + 1;
            // Each slot gets a third of the width, split into a Save half and a Load half; with
            // leftW 216 a slot is 70 px, Save is 34 px and Load starts 35 px in.
            int sx = x + i * ((leftW - 6) / 3);
            m_142416_(Button.m_253074_(Component.m_237113_("Save " + slot), b -> Presets.save(slot, ATK, DEFS))
                    .m_252987_(sx, y + 150, (leftW - 6) / 6 - 1, 14).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("Load " + slot), b -> {
                        // Rebuilds only when load reports success, so a failed load leaves the
                        // form as it was.
                        if (Presets.load(slot, ATK, DEFS)) m_232761_();
                    })
                    .m_252987_(sx + (leftW - 6) / 6, y + 150, (leftW - 6) / 6 - 2, 14).m_253136_());
        }
    }

    /* ---------------- ability tab ---------------- */

    private void initAbility(DamageData d, int x, int y) {
        EditBox s = new EditBox(f_96547_, x, y, leftW - 6, 14, Component.m_237113_("search"));
        s.m_94144_(search); s.m_257771_(Component.m_237113_("Search abilities..."));
        // The equality check stops the responder from acting on an unchanged value; a new query
        // resets the scroll, and focus is restored because the rebuild replaces this box.
        s.m_94151_(v -> { if (!v.equals(search)) { search = v; abilityScroll = 0; m_232761_(); focusSearch(); } });
        m_142416_(s);

        List<Map.Entry<String, DamageData.AbilityStat>> list = abilities(d);
        // Rows fill the height below the list top with 16 px pitch; height 240 and y 42 give (240
        // - 42 - 30) / 16 = 10 rows.
        int rows = Math.max(3, (f_96544_ - y - 30) / 16);
        // With 25 matching abilities and 10 rows the scroll is kept within 0..15, so the last page
        // is always full.
        abilityScroll = clamp(abilityScroll, 0, Math.max(0, list.size() - rows));
        for (int i = 0; i < rows && abilityScroll + i < list.size(); i++) {
            Map.Entry<String, DamageData.AbilityStat> en = list.get(abilityScroll + i);
            boolean sel = en.getKey().equals(abilityId);
            // Shows the listed base and the 0.4-scaled value; a base of 25 appears as 25 > 10.
            String label = (sel ? "§e" : "") + trim(en.getValue().name, leftW - 60)
                    + " §7" + num(en.getValue().base()) + "§8>§f" + num(en.getValue().base() * 0.4);
            m_142416_(Button.m_253074_(Component.m_237113_(label), b -> { abilityId = en.getKey(); m_232761_(); })
                    .m_252987_(x, y + 18 + i * 16, leftW - 6, 15).m_253136_());
        }
    }

    /* ---------------- defenders tab ---------------- */

    private void initDefenders(DamageData d, int x, int y) {
        // Each defender block is 40 px tall; height 240 and y 42 give (240 - 42 - 40) / 40 = 3
        // visible blocks, at least 1.
        int rows = Math.max(1, (f_96544_ - y - 40) / 40);
        defScroll = clamp(defScroll, 0, Math.max(0, DEFS.size() - rows));
        for (int i = 0; i < rows && defScroll + i < DEFS.size(); i++) {
            final int idx = defScroll + i;
            int ry = y + i * 40;
            Calc.Defender df = DEFS.get(idx);

            m_142416_(Button.m_253074_(Component.m_237113_("#" + (idx + 1) + "  "
                            + trim(pretty(df.key), leftW - 40) + " ▾"), b -> {
                        // Opening the picker starts with an empty filter at the top.
                        picking = idx; pickSearch = ""; pickScroll = 0; m_232761_();
                    })
                    .m_252987_(x, ry, leftW - 6, 16)
                    .m_257505_(Tooltip.m_257550_(Component.m_237113_("Pick race / fruit / Haki state from what the server has recorded.")))
                    .m_253136_());

            // These boxes sit beside the Armor and Tough labels drawn in m_88315_ at x 10 and x
            // 76.
            field(x + 34, ry + 19, 34, df.armor, v -> df.armor = v, "Armor points (diamond set = 20). Protection enchants don't affect ability damage.");
            field(x + 104, ry + 19, 34, df.toughness, v -> df.toughness = v, "MMNM Toughness (filled in from the recorded state; Full Body Haki etc. raise it).");
            // The copy is inserted right after its source, shifting later defenders down by one.
            m_142416_(Button.m_253074_(Component.m_237113_("Copy"), b -> { DEFS.add(idx + 1, df.copy()); m_232761_(); })
                    .m_252987_(x + leftW - 86, ry + 19, 40, 14).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("Remove"), b -> {
                        // Only the list removal is guarded; the selected row resets and the
                        // rebuild happen on every click.
                        if (DEFS.size() > 1) DEFS.remove(idx); selectedRow = 0; m_232761_();
                    })
                    .m_252987_(x + leftW - 44, ry + 19, 38, 14).m_253136_());
        }
        // Places the add button under the last visible block but never lower than 20 px above the
        // bottom edge.
        int by = y + Math.min(rows, DEFS.size() - defScroll) * 40 + 2;
        m_142416_(Button.m_253074_(Component.m_237113_("+ Add defender"), b -> {
                    // Setting the scroll past the end lets the next rebuild clamp it to size -
                    // rows, so the new defender appears as the last visible block.
                    DEFS.add(new Calc.Defender()); defScroll = DEFS.size(); m_232761_();
                })
                .m_252987_(x, Math.min(by, f_96544_ - 20), leftW - 6, 16).m_253136_());
    }

    /* ---------------- defender picker ---------------- */

    private void initPicker(DamageData d, int x, int y) {
        EditBox s = new EditBox(f_96547_, x, y, leftW - 6, 14, Component.m_237113_("search"));
        s.m_94144_(pickSearch); s.m_257771_(Component.m_237113_("Search race / fruit..."));
        s.m_94151_(v -> { if (!v.equals(pickSearch)) { pickSearch = v; pickScroll = 0; m_232761_(); focusSearch(); } });
        m_142416_(s);

        ArrayList<String> keys = new ArrayList<>();
        // The empty key is the plain defender; it is always listed first and never filtered out.
        keys.add(""); // plain
        for (String k : d.defenders.keySet())
            if (pickSearch.isEmpty() || pretty(k).toLowerCase(Locale.ROOT)
                    .contains(pickSearch.toLowerCase(Locale.ROOT))) keys.add(k);

        // Leaves 50 px at the bottom for the picker title and the Cancel button; height 240 and y
        // 42 give 9 rows.
        int rows = Math.max(3, (f_96544_ - y - 50) / 16);
        pickScroll = clamp(pickScroll, 0, Math.max(0, keys.size() - rows));
        // Safe because m_7856_ only calls this method when picking is within DEFS.
        Calc.Defender df = DEFS.get(picking);
        for (int i = 0; i < rows && pickScroll + i < keys.size(); i++) {
            String k = keys.get(pickScroll + i);
            DamageData.Group g = d.defenders.get(k);
            // Keys without a recorded Group get the plain note; the others show the estimated
            // factor from defRatio and the number of recorded hits.
            String extra = g == null ? " §7(no extra reduction)"
                    : " §7est. x" + String.format(Locale.ROOT, "%.2f", d.defRatio(k))
                    + " · " + g.n + " hits";
            m_142416_(Button.m_253074_(Component.m_237113_((k.equals(df.key) ? "§e" : "")
                            + trim(pretty(k), leftW - 110) + extra), b -> {
                        // Choosing a key closes the picker and returns to the Defenders tab.
                        df.key = k; picking = -1; tab = Tab.DEFENDERS; m_232761_();
                    })
                    .m_252987_(x, y + 18 + i * 16, leftW - 6, 15).m_253136_());
        }
        m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), b -> { picking = -1; m_232761_(); })
                .m_252987_(x, f_96544_ - 20, 60, 16).m_253136_());
    }

    /* ---------------- render ---------------- */

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        // Covers the whole screen with the translucent BG colour before any text is drawn.
        g.m_280509_(0, 0, f_96543_, f_96544_, BG);
        g.m_280488_(f_96547_, "Build Comparison", 6, 7, HEAD);

        DamageData d = data();
        // Still calls super so the refresh button is drawn and usable while waiting.
        if (d == null) {
            g.m_280137_(f_96547_, "Waiting for data from the server...", f_96543_ / 2, f_96544_ / 2 - 6, TEXT);
            g.m_280137_(f_96547_, "(the server needs Foxglove's Small Improvements installed)",
                    f_96543_ / 2, f_96544_ / 2 + 6, DIM);
            super.m_88315_(g, mx, my, pt);
            return;
        }

        // The accuracy figure is the mean error as a percentage: errorSum 3.0 over errorN 20 shows
        // ±15%.
        g.m_280488_(f_96547_, "Server data: " + d.abilities.size() + " abilities · "
                + d.defenders.size() + " defender types"
                + (d.errorN > 0 ? String.format(Locale.ROOT, " · accuracy ±%.0f%% (%d hits)",
                d.errorSum / d.errorN * 100, d.errorN) : ""), 100, 7, DIM);

        // panels
        g.m_280509_(4, 40, leftW, f_96544_ - 4, PANEL);
        g.m_280509_(rightX - 4, 22, f_96543_ - 4, f_96544_ - 4, PANEL);

        // Static labels for the left column, placed to line up with the widgets built by the
        // matching init method.
        if (picking < 0 && tab == Tab.ATTACKER) {
            String[] labels = {"Doriki", "Armament Haki exp", "Punch damage", "Weapon damage", "Damage multiplier"};
            for (int i = 0; i < labels.length; i++)
                g.m_280488_(f_96547_, labels[i], 10, 47 + i * 18, TEXT);
            g.m_280488_(f_96547_, "Saved setups (attacker + defenders):", 10, 180, DIM);
        } else if (picking < 0 && tab == Tab.DEFENDERS) {
            // Same row formula as initDefenders, with its y of 42 written in directly, so the
            // labels match the visible blocks.
            int rows = Math.max(1, (f_96544_ - 42 - 40) / 40);
            for (int i = 0; i < rows && defScroll + i < DEFS.size(); i++) {
                g.m_280488_(f_96547_, "Armor", 10, 42 + i * 40 + 22, DIM);
                g.m_280488_(f_96547_, "Tough", 76, 42 + i * 40 + 22, DIM);
            }
        } else if (picking >= 0) {
            g.m_280488_(f_96547_, "Pick a defender state for #" + (picking + 1), 10, f_96544_ - 32, HEAD);
        } else if (abilities(d).isEmpty()) {
            g.m_280488_(f_96547_, "No abilities recorded yet.", 10, 64, DIM);
        }

        // Widgets are drawn first and the results text afterwards, on top of the right panel.
        super.m_88315_(g, mx, my, pt);
        renderResults(g, d, mx, my);
    }

    private void renderResults(GuiGraphics g, DamageData d, int mx, int my) {
        // Results width runs to 8 px from the right edge; a 480 px screen with rightX 228 gives w
        // = 244.
        int x = rightX, y = 26, w = f_96543_ - 8 - x;
        // Null both when no ability is chosen and when the chosen id is absent from the current
        // data, which shows the help text instead.
        DamageData.AbilityStat a = abilityId == null ? null : d.abilities.get(abilityId);
        if (a == null) {
            g.m_280488_(f_96547_, "Results", x, y, HEAD);
            g.m_280488_(f_96547_, "1. Pick an ability (Ability tab)", x, y + 16, TEXT);
            g.m_280488_(f_96547_, "2. Set up the attacker (Attacker tab)", x, y + 28, TEXT);
            g.m_280488_(f_96547_, "3. Add defenders to compare (Defenders tab)", x, y + 40, TEXT);
            g.m_280488_(f_96547_, "Only abilities used on this server since the", x, y + 60, DIM);
            g.m_280488_(f_96547_, "mod was added can be picked.", x, y + 70, DIM);
            return;
        }

        g.m_280488_(f_96547_, trim(a.name, w), x, y, HEAD);
        ArrayList<String> tags = new ArrayList<>();
        // The tags line repeats the 0.4 scaling and notes when the ability's damage varies.
        tags.add("listed " + num(a.base()) + " = real " + num(a.base() * 0.4) + (a.variable() ? " (varies)" : ""));
        if (a.hitsPerUse() > 1.05) tags.add(String.format(Locale.ROOT, "%.1f hits/use", a.hitsPerUse()));
        tags.add(a.fist ? "fist" : a.slash ? "slash" : a.blunt ? "blunt" : "special");
        if (a.hakiNature) tags.add("Haki-boosted");
        // Pierce is capped at 1 before formatting, so it never shows more than 100%.
        if (a.pierce > 0) tags.add(String.format(Locale.ROOT, "pierces %.0f%% armor", Math.min(1, a.pierce) * 100));
        g.m_280488_(f_96547_, trim(String.join(" · ", tags), w), x, y + 11, DIM);

        // ---- table ----
        int ty = y + 26;
        // Numeric columns are anchored to the right edge 44 px apart; the name column gets
        // whatever is left of c2.
        int c1 = x, c2 = x + w - 170, c3 = x + w - 126, c4 = x + w - 82, c5 = x + w - 38;
        g.m_280488_(f_96547_, "Defender", c1, ty, DIM);
        g.m_280488_(f_96547_, "Hit", c2, ty, DIM);
        g.m_280488_(f_96547_, "Use", c3, ty, DIM);
        g.m_280488_(f_96547_, "+DoT", c4, ty, DIM);
        g.m_280488_(f_96547_, "vs #1", c5, ty, DIM);
        g.m_280509_(x, ty + 10, x + w, ty + 11, LINE);

        Double first = null;
        Calc.Result sel = null;
        // Reserves about 120 px below the table for the breakdown; height 240 with ty 52 gives
        // (240 - 52 - 120) / 12 = 5 rows.
        int n = Math.min(DEFS.size(), Math.max(1, (f_96544_ - ty - 120) / 12));
        // If selectedRow lies past the visible n rows, no row is highlighted, sel stays null and
        // the breakdown is skipped.
        selectedRow = clamp(selectedRow, 0, DEFS.size() - 1);
        for (int i = 0; i < n; i++) {
            Calc.Defender df = DEFS.get(i);
            // Results are recomputed every frame, so edits show up without a rebuild.
            Calc.Result r = Calc.run(d, a, ATK, df);
            // Row #1's per-hit value is the baseline for the vs #1 column.
            if (first == null) first = r.perHit();
            int ry = ty + 14 + i * 12;
            if (i == selectedRow) { g.m_280509_(x - 2, ry - 2, x + w, ry + 10, SEL); sel = r; }
            g.m_280488_(f_96547_, trim("#" + (i + 1) + " " + pretty(df.key)
                            + (df.armor > 0 ? " A" + num(df.armor) : ""), c2 - c1 - 4),
                    c1, ry, !r.learnedDefender() && !df.key.isEmpty() ? BAD : TEXT);
            g.m_280488_(f_96547_, num(r.perHit()), c2, ry, TEXT);
            g.m_280488_(f_96547_, num(r.total()), c3, ry, TEXT);
            g.m_280488_(f_96547_, r.dot() > 0.05 ? num(r.dot()) : "-", c4, ry, DIM);
            // A zero baseline is skipped to avoid dividing by zero; 8 per hit against 10 shows
            // -20% in green because that defender takes less.
            if (i > 0 && first > 0) {
                double pct = (r.perHit() / first - 1.0) * 100;
                g.m_280488_(f_96547_, String.format(Locale.ROOT, "%+.0f%%", pct), c5, ry,
                        pct < 0 ? GOOD : pct > 0 ? BAD : DIM);
            }
        }
        if (DEFS.size() > n)
            g.m_280488_(f_96547_, "+" + (DEFS.size() - n) + " more (scroll the Defenders tab)", x, ty + 14 + n * 12, DIM);

        // Nothing more to draw when the selected row is not among the visible ones.
        if (sel == null) return;

        // ---- step-by-step explanation of the selected row ----
        int by = ty + 20 + (n + 1) * 12;
        g.m_280509_(x, by - 4, x + w, by - 3, LINE);
        g.m_280488_(f_96547_, "How #" + (selectedRow + 1) + " is worked out (click a row to switch):", x, by, HEAD);

        // One line per stage of the calculation, taken from the Result fields in the order they
        // are applied.
        String[] steps = {
                String.format(Locale.ROOT, "Listed %s  x0.4 (MMNM: every ability hit) = real %s",
                        num(sel.base()), num(sel.scaled())),
                String.format(Locale.ROOT, "+ %s %s   + Haki %s",
                        num(sel.typeBonus()), ATK.hold == Calc.Hold.FIST ? "punch" : "weapon",
                        num(sel.hakiBonus())),
                String.format(Locale.ROOT, "x %s multiplier = %s before defense",
                        num(sel.mult()), num(sel.afterBonuses())),
                String.format(Locale.ROOT, "- %.0f%% armor + toughness", sel.armorCut() * 100),
                sel.learnedDefender()
                        ? String.format(Locale.ROOT, "x %.2f estimate for this defender from recorded fights (not exact)", sel.defenderFactor())
                        : DEFS.get(selectedRow).key.isEmpty()
                        ? "x 1.00 (plain defender, no extra reduction)"
                        : "x 1.00 - this defender hasn't been recorded yet",
                String.format(Locale.ROOT, "x %.2f estimate for this move/build from recorded fights (not exact)", sel.fix()),
                String.format(Locale.ROOT, "= %s per hit, %s per use%s",
                        num(sel.perHit()), num(sel.total()),
                        sel.dot() > 0.05 ? " (+" + num(sel.dot()) + " over time)" : ""),
                String.format(Locale.ROOT, "PSI accuracy: usually within ~%.0f%% (%d real hits checked)",
                        d.typicalMiss() * 100, d.checkedHits())
        };
        // The last line, the accuracy note, is drawn in GOOD; the others in TEXT.
        for (int i = 0; i < steps.length; i++)
            g.m_280488_(f_96547_, trim(steps[i], w), x, by + 13 + i * 11,
                    i == steps.length - 1 ? GOOD : TEXT);
    }

    /* ---------------- input ---------------- */

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // clicking the table picks the row whose steps to show below
        int ty = 66;
        // 66 is where the first table row is drawn (y 26 + 26 + 14); rows are 12 px apart,
        // highlighted from 2 px above, so my = 90 maps to row (90 - 64) / 12 = 2. Only the n rows
        // that render draws can be picked.
        if (abilityId != null && mx >= rightX && my >= ty - 2) {
            int row = (int) ((my - ty + 2) / 12), n = Math.min(DEFS.size(), Math.max(1, (f_96544_ - ty + 14 - 120) / 12));
            if (row >= 0 && row < n && my < ty + n * 12) { selectedRow = row; return true; }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Only the left column scrolls; wheel up (positive delta) moves toward the start of the
        // list.
        if (mx < leftW) {
            int step = delta > 0 ? -1 : 1;
            if (picking >= 0) pickScroll += step;
            else if (tab == Tab.ABILITY) abilityScroll += step;
            else if (tab == Tab.DEFENDERS) defScroll += step;
            else return false;
            // The rebuild re-clamps the changed scroll value into its valid range.
            m_232761_();
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    /* ---------------- helpers ---------------- */

    private List<Map.Entry<String, DamageData.AbilityStat>> abilities(DamageData d) {
        // Matches the query against the display name and the id together, case-insensitively.
        ArrayList<Map.Entry<String, DamageData.AbilityStat>> out = new ArrayList<>();
        String q = search.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, DamageData.AbilityStat> en : d.abilities.entrySet()) {
            if (q.isEmpty() || (en.getValue().name + " " + en.getKey())
                    .toLowerCase(Locale.ROOT).contains(q)) out.add(en);
        }
        // Sorted by display name ignoring case, so the order is stable across rebuilds.
        out.sort((p, o) -> p.getValue().name.compareToIgnoreCase(o.getValue().name));
        return out;
    }

    /** Rebuild re-creates the search box; keep typed focus across it. */
    private void focusSearch() {
        // Both search boxes carry the message "search", while number fields use "n", so only a
        // search box gets focus back.
        m_6702_().stream().filter(c -> c instanceof EditBox e
                        && e.m_6035_().getString().equals("search"))
                .findFirst().ifPresent(c -> { m_7522_(c); ((EditBox) c).m_93692_(true); });
    }

    private void field(int x, int y, int w, double v, Consumer<Double> set, String tip) {
        EditBox b = new EditBox(f_96547_, x, y, w, 14, Component.m_237113_("n"));
        // The value is set before the responder is attached, so seeding the box does not write
        // back into ATK or the defender.
        b.m_94144_(num(v));
        b.m_257544_(Tooltip.m_257550_(Component.m_237113_(tip)));
        // Text that does not parse, such as "-", is ignored and the previous value stays; "1."
        // parses as 1.0.
        b.m_94151_(t -> { try { set.accept(Double.parseDouble(t)); } catch (NumberFormatException ignored) { } });
        m_142416_(b);
    }

    private void toggle(int x, int y, int w, String label, boolean on, Runnable flip, String tip) {
        m_142416_(Button.m_253074_(
                        Component.m_237113_(label + ": " + (on ? "§aON" : "§7off")), b -> { flip.run(); m_232761_(); })
                .m_252987_(x, y, w, 16).m_257505_(Tooltip.m_257550_(Component.m_237113_(tip))).m_253136_());
    }

    private void useMine() {
        // Does nothing when there is no local player.
        var p = Minecraft.m_91087_().f_91074_;
        if (p == null) return;
        EntityStatsCapability.getLazy(p).ifPresent(s -> { ATK.doriki = s.getDoriki(); ATK.mult = s.getDamageMultiplier(); });
        HakiCapability.getLazy(p).ifPresent(h -> ATK.hakiExp = h.getBusoshokuHakiExp());
        var punch = p.m_21051_(ModAttributes.PUNCH_DAMAGE.get());
        if (punch != null) ATK.punch = punch.m_22135_();
        ATK.key = Recorder.attackerKey(p);
        var atk = p.m_21051_(Attributes.f_22281_);
        // Subtracts 1 from the attack attribute and never goes below 0: 8 becomes 7 and 0.5
        // becomes 0.
        if (atk != null) ATK.weapon = Math.max(0, atk.m_22135_() - 1.0);
    }

    /** Defender key → readable race list, fruit and Haki state. */
    static String pretty(String k) {
        // Keys have the form race/race|fruit=ns:name|fullbody=true|hardening=true; an empty or
        // null key is the plain defender.
        if (k == null || k.isEmpty()) return "Plain (no extra reduction)";
        // Trace: "ns:human|fruit=ns:gomu_gomu_no_mi|hardening=true" becomes "Human · Gomu ·
        // Armament".
        String[] p = k.split("\\|");
        var out = new ArrayList<String>();
        for (String race : p[0].split("/"))
            out.add(cap(race.replaceAll(".*:", "")));
        for (String part : p) {
            if (part.startsWith("fruit="))
                out.add(cap(part.substring(6).replaceAll(".*:", "")
                        .replace("_no_mi", "").replaceAll("^(\\w+?)_\\1(_|$)", "$1$2")));
            // Each part adds at most one Haki label, but separate fullbody and hardening parts
            // both add theirs.
            if (part.equals("fullbody=true")) out.add("Full Body");
            else if (part.equals("hardening=true")) out.add("Armament");
        }
        return String.join(" · ", out);
    }

    private static String cap(String s) {
        StringBuilder b = new StringBuilder();
        // Lower-cases, splits on underscores and spaces, drops empty pieces and capitalises each
        // word: "FIST" becomes "Fist" and "full_body" becomes "Full Body".
        for (String w : s.toLowerCase(Locale.ROOT).split("[_ ]"))
            if (!w.isEmpty())
                b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return b.toString();
    }

    private String trim(String s, int px) {
        // Measures in font pixels; too-long text is cut to px - 6 (at least 10) and gets an
        // ellipsis.
        return f_96547_.m_92895_(s) <= px ? s : f_96547_.m_92834_(s, Math.max(10, px - 6)) + "…";
    }

    private static String num(double v) {
        // Values within 0.05 of a whole number print as integers, others with one decimal: 10.02
        // shows "10" and 12.34 shows "12.3".
        return Math.abs(v - Math.rint(v)) < 0.05 ? String.valueOf(Math.round(v))
                : String.format(Locale.ROOT, "%.1f", v);
    }

    /**
     * When hi is below lo the result is lo, which keeps the scroll at 0 when a list is shorter
     * than a page.
     */
    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    /**
     * The left-column sections, in tab order.
     */
    private enum Tab { ATTACKER, ABILITY, DEFENDERS }
}
