/* Stand-in for Forge's ForgeGui: the HUD, a list of overlays drawn in order, starting with the game's crosshair (a "+" at
 * the screen centre). After each overlay draws, RenderGuiOverlayEvent.Post is posted for it. */
package net.minecraftforge.client.gui.overlay;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

public class ForgeGui {
    private final List<NamedGuiOverlay> overlays = new ArrayList<>(List.of(new NamedGuiOverlay(new ResourceLocation("minecraft", "crosshair"),
            (gui, g, partialTick, width, height) -> g.m_280137_(Minecraft.m_91087_().f_91062_, "+", width / 2, height / 2 - 4, 0xFFFFFFFF))));

    /** The overlays in drawing order; registering adds to it. */
    public List<NamedGuiOverlay> overlays() { return overlays; }

    public void render(GuiGraphics g, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        Window window = new Window(mc.width, mc.height);
        for (NamedGuiOverlay overlay : List.copyOf(overlays)) {
            overlay.overlay().render(this, g, partialTick, window.m_85445_(), window.m_85446_());
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, g, partialTick, overlay));
        }
    }
}
