/*
 * Shows a settings panel with help text above a column of buttons. The buttons open key bindings
 * or flip three PsiConfig switches, and each switch is saved at once. The screen is opened from
 * the stats screen button with that screen as parent, or by the command with no parent. Closing
 * always returns to the parent.
 */
package com.gallerio.psi.combat.client;

import com.gallerio.psi.PsiConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.controls.KeyBindsScreen;
import net.minecraft.network.chat.Component;

public final class CombatScreen extends Screen {
    /**
     * The screen to return to on close; it is null when the screen was opened by the command.
     */
    private final Screen parent;

    public CombatScreen(Screen parent) { super(Component.m_237113_("Combat Settings")); this.parent = parent; }

    @Override protected void m_7856_() {
        // The button column is 216 pixels wide and centred. y never goes above 96, so the buttons
        // stay below the text drawn at rows 25 to 75. In tall windows the column sits just above
        // the middle.
        int x = f_96543_ / 2 - 108; int y = Math.max(96, f_96544_ / 2 - 28);
        m_142416_(Button.m_253074_(Component.m_237113_("Key bindings"), b -> f_96541_.m_91152_(new KeyBindsScreen(this, f_96541_.f_91066_))).m_252987_(x, y, 105, 20).m_253136_());
        // Labels are fixed when the buttons are built, so each toggle saves the config and then
        // calls m_232761_ to rebuild them with the new value.
        m_142416_(Button.m_253074_(Component.m_237113_("HUD: " + (PsiConfig.COMBAT_HUD.get() ? "ON" : "OFF")), b -> { PsiConfig.COMBAT_HUD.set(!PsiConfig.COMBAT_HUD.get()); PsiConfig.SPEC.save(); m_232761_(); }).m_252987_(x + 111, y, 105, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Smooth Haki meter: " + (PsiConfig.SMOOTH_METER.get() ? "ON" : "OFF")), b -> { PsiConfig.SMOOTH_METER.set(!PsiConfig.SMOOTH_METER.get()); PsiConfig.SPEC.save(); m_232761_(); }).m_252987_(x, y + 24, 216, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Guard visuals: " + (PsiConfig.GUARD_VISUALS.get() ? "ON" : "OFF")), b -> { PsiConfig.GUARD_VISUALS.set(!PsiConfig.GUARD_VISUALS.get()); PsiConfig.SPEC.save(); m_232761_(); }).m_252987_(x, y + 48, 216, 20).m_253136_());
        // Back is pinned 27 pixels above the bottom, just below the panel, which ends 35 pixels
        // above the bottom.
        m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_()).m_252987_(x, f_96544_ - 27, 216, 20).m_253136_());
    }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // The panel reaches up to 200 pixels on each side of the centre but stays at least 8
        // pixels from the window edges. The next line draws a 2-pixel strip along its top.
        m_280273_(g); g.m_280509_(Math.max(8, f_96543_ / 2 - 200), 15, Math.min(f_96543_ - 8, f_96543_ / 2 + 200), f_96544_ - 35, 0xE3171C27);
        g.m_280509_(Math.max(8, f_96543_ / 2 - 200), 15, Math.min(f_96543_ - 8, f_96543_ / 2 + 200), 17, 0xFFD0AA67);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 25, 0xFFE3C48B);
        // The status depends on whether a server state has been accepted since the last logout.
        g.m_280137_(f_96547_, CombatClient.available() ? "Server combat features connected" : "This server has no combat integration", f_96543_ / 2, 43, 0xFFB6C5DA);
        g.m_280137_(f_96547_, "Hold " + CombatClient.GUARD.m_90863_().getString() + " to guard; release to lower", f_96543_ / 2, 61, 0xFFDDDFE8);
        g.m_280137_(f_96547_, "Raise it right as a hit lands: PERFECT GUARD", f_96543_ / 2, 75, 0xFF8FE3FF);
        super.m_88315_(g, mx, my, pt);
    }

    /**
     * Returns to the stats screen, or to no screen when the parent is null.
     */
    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
    @Override public boolean m_7043_() { return false; }
}
