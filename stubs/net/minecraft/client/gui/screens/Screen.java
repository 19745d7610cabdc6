/* Stand-in for Minecraft's Screen: a titled, full-window set of widgets. Opening it gives it the client, font and size and
 * builds its widgets; it draws them in order, clicks and focuses the first one under the mouse, and types into the focused
 * EditBox. */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public final Component f_96539_;
    public Minecraft f_96541_;
    public Font f_96547_;
    public int f_96543_, f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) { f_96539_ = title; }

    public void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft; f_96547_ = minecraft.f_91062_; f_96543_ = width; f_96544_ = height;
        m_232761_();
    }

    protected void m_7856_() {}

    protected void m_232761_() {
        m_7522_(null);
        children.clear();
        m_7856_();
    }

    protected <T extends GuiEventListener> T m_142416_(T widget) { children.add(widget); return widget; }

    public List<GuiEventListener> m_6702_() { return children; }

    public void m_7522_(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    public GuiEventListener getFocused() { return focused; }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener c : List.copyOf(children)) if (c instanceof AbstractWidget w) w.render(g);
    }

    public void m_280273_(GuiGraphics g) { g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010); }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener c : List.copyOf(children)) {
            if (!c.isMouseOver(mouseX, mouseY)) continue;
            m_7522_(c);
            return c.mouseClicked(mouseX, mouseY, button);
        }
        return false;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }

    public void m_86600_() {}

    public boolean m_7043_() { return true; }

    public void m_7379_() { f_96541_.m_91152_(null); }

    /** Types the text one character at a time into whichever EditBox has focus at that moment. */
    public void type(String text) {
        text.codePoints().forEach(c -> { if (focused instanceof EditBox box) box.insertText(Character.toString(c)); });
    }
}
