/* Stand-in for Minecraft's MutableComponent: text with an optional colour. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final String text;
    private ChatFormatting style;

    MutableComponent(String text) { this.text = text; }

    /**
     * Keeps only the last format given; Minecraft's version merges each format into the existing
     * style.
     */
    public MutableComponent m_130940_(ChatFormatting style) { this.style = style; return this; }

    public ChatFormatting style() { return style; }

    @Override public String getString() { return text; }
    @Override public String toString() { return text; }
}
