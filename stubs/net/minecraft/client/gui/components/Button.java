/* Stand-in for Minecraft's Button: a widget that runs its OnPress when clicked; made through its Builder. */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public interface OnPress { void onPress(Button button); }

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    /** Runs the button's action, as a click on it does. */
    public void press() { onPress.onPress(this); }

    @Override protected void onClick(double mouseX, double mouseY) { press(); }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        /**
         * Without m_252987_ the button is 0 by 0 here; Minecraft's Builder defaults to 150 by 20.
         */
        private int x, y, width, height;
        private Tooltip tooltip;

        Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        public Builder m_252987_(int x, int y, int width, int height) { this.x = x; this.y = y; this.width = width; this.height = height; return this; }

        public Builder m_257505_(Tooltip tooltip) { this.tooltip = tooltip; return this; }

        public Button m_253136_() {
            Button b = new Button(x, y, width, height, message, onPress);
            b.m_257544_(tooltip);
            return b;
        }
    }
}
