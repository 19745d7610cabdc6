/* Stand-in for Minecraft's Font: plain text measuring, 6 px per character; a "§" and the character after it take no room. */
package net.minecraft.client.gui;

public class Font {
    /** Height of a line of text in pixels. */
    public static final int LINE_HEIGHT = 9;

    public int m_92895_(String text) { return prefixEnd(text, Integer.MAX_VALUE)[1]; }

    public String m_92834_(String text, int maxWidth) { return text.substring(0, prefixEnd(text, maxWidth)[0]); }

    /** {end of the longest prefix no wider than max, its width}. */
    private static int[] prefixEnd(String text, int max) {
        int i = 0, width = 0;
        while (i < text.length()) {
            if (text.charAt(i) == '§') { i = Math.min(text.length(), i + 2); continue; }
            if (width + 6 > max) break;
            width += 6; i++;
        }
        return new int[]{i, width};
    }
}
