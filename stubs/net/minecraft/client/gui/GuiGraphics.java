/* Stand-in for Minecraft's GuiGraphics: records every text, fill and texture draw, with its box moved through the current
 * PoseStack, so a host can print what a screen or overlay showed. */
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    /** One recorded draw: kind is "text", "fill" or "blit"; the box is on screen after the pose transform. For text and fill
     * colour is the colour passed in (ARGB), for a blit the colour set at the time as 0xRRGGBB. */
    public record Draw(String kind, String text, ResourceLocation texture, int x, int y, int w, int h, int color) {
        @Override public String toString() {
            String what = switch (kind) {
                case "text" -> "text \"" + text + "\"";
                case "blit" -> "blit " + texture;
                default -> "fill";
            };
            return String.format(Locale.ROOT, "%s at %d,%d size %dx%d colour %s", what, x, y, w, h,
                    kind.equals("blit") ? String.format("#%06X", color) : String.format("#%08X", color));
        }
    }

    private final PoseStack pose = new PoseStack();
    private final List<Draw> draws = new ArrayList<>();

    public List<Draw> draws() { return draws; }

    /** Every draw so far, one per line. */
    public String describe() {
        StringBuilder b = new StringBuilder();
        for (Draw d : draws) b.append(d).append('\n');
        return b.toString();
    }

    public PoseStack m_280168_() { return pose; }

    /** Draws are recorded as they are made, so there is nothing waiting to be sent. */
    public void m_280262_() {}

    public void m_280246_(float r, float g, float b, float a) { RenderSystem.setShaderColor(r, g, b, a); }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        int w = font.m_92895_(text);
        record("text", text, null, x, y, w, Font.LINE_HEIGHT, color);
        return x + w;
    }

    public void m_280137_(Font font, String text, int centreX, int y, int color) {
        m_280488_(font, text, centreX - font.m_92895_(text) / 2, y, color);
    }

    public void m_280653_(Font font, Component text, int centreX, int y, int color) {
        m_280137_(font, text.getString(), centreX, y, color);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        record("fill", null, null, Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color);
    }

    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        float[] c = RenderSystem.getShaderColor();
        int rgb = Math.round(c[0] * 255) << 16 | Math.round(c[1] * 255) << 8 | Math.round(c[2] * 255);
        record("blit", null, tex, x, y, w, h, rgb);
    }

    /** Moves the four corners through the current pose and keeps the box around them. */
    private void record(String kind, String text, ResourceLocation tex, int x, int y, int w, int h, int color) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int[] c : new int[][]{{x, y}, {x + w, y}, {x, y + h}, {x + w, y + h}}) {
            double[] p = pose.apply(c[0], c[1], 0);
            minX = Math.min(minX, p[0]); minY = Math.min(minY, p[1]); maxX = Math.max(maxX, p[0]); maxY = Math.max(maxY, p[1]);
        }
        int left = (int) Math.round(minX), top = (int) Math.round(minY);
        draws.add(new Draw(kind, text, tex, left, top, (int) Math.round(maxX) - left, (int) Math.round(maxY) - top, color));
    }
}
