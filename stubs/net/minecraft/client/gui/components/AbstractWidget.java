/* Stand-in for Minecraft's AbstractWidget: a rectangle with a label and an optional tooltip; it draws as a fill with the
 * label centred, and a click inside it runs onClick. */
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    protected int x, y, width, height;
    protected Component message;
    private Tooltip tooltip;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public int m_5711_() { return width; }
    public int m_93694_() { return height; }
    public Component m_6035_() { return message; }

    public void m_93692_(boolean focused) { this.focused = focused; }
    @Override public void setFocused(boolean focused) { this.focused = focused; }
    public boolean isFocused() { return focused; }

    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }
    public Tooltip tooltip() { return tooltip; }

    public void render(GuiGraphics g) {
        g.m_280509_(x, y, x + width, y + height, focused ? 0xFF606060 : 0xFF404040);
        Font font = Minecraft.m_91087_().f_91062_;
        g.m_280653_(font, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    @Override public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Any mouse button clicks the widget here, because button is ignored; Minecraft's
     * AbstractWidget reacts only to a valid (left) button, and only while active and visible.
     */
    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isMouseOver(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    protected void onClick(double mouseX, double mouseY) {}

    @Override public String toString() { return getClass().getSimpleName() + " \"" + message.getString() + "\" at " + x + "," + y + " " + width + "x" + height; }
}
