/* Stand-in for Minecraft's EditBox: a one-line text field. Setting or typing text passes the new value to its responder;
 * a click selects the whole value, so the next typed text replaces it; it draws its value, or its hint while empty. */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private Component hint;
    private Consumer<String> responder;
    private boolean selected;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String value) {
        this.value = value;
        if (responder != null) responder.accept(value);
    }

    public void m_257771_(Component hint) { this.hint = hint; }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    public String getValue() { return value; }

    /** Typing: the text replaces a selected value, else goes at the end of the value. */
    public void insertText(String text) { m_94144_((selected ? "" : value) + text); selected = false; }

    @Override protected void onClick(double mouseX, double mouseY) { selected = true; }

    @Override public void render(GuiGraphics g) {
        g.m_280509_(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        boolean showHint = value.isEmpty() && hint != null;
        g.m_280488_(font, showHint ? hint.getString() : value, x + 4, y + (height - 8) / 2, showHint ? 0xFF707070 : 0xFFE0E0E0);
    }

    @Override public String toString() { return "EditBox \"" + message.getString() + "\" value \"" + value + "\" at " + x + "," + y + " " + width + "x" + height + (isFocused() ? " focused" : ""); }
}
