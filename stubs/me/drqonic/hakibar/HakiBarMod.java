/* Stand-in for the HakiBar mod's entry class: registers on its mod bus an overlay that draws, every frame, the local
 * player's Haki bar when his max overuse is above 0 and the GUI is not hidden: the background texture, then the fill
 * texture 114 px wide at full, scaled by remaining / max (remaining = max overuse - overuse), both 5 px high at the
 * config's HUD position through RendererHelper.drawTexture; then the text "overuse / max" at the config's overuse text
 * position. */
package me.drqonic.hakibar;

import me.drqonic.hakibar.api.helpers.RendererHelper;
import me.drqonic.hakibar.config.ClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiCapability;
import xyz.pixelatedw.mineminenomi.data.entity.haki.IHakiData;

@Mod("hakibar")
public final class HakiBarMod {
    public static final ResourceLocation BACKGROUND = new ResourceLocation("hakibar", "textures/gui/haki_bar_background.png");
    public static final ResourceLocation FILL = new ResourceLocation("hakibar", "textures/gui/haki_bar_fill.png");
    public static final int WIDTH = 114, HEIGHT = 5;

    public HakiBarMod() { FMLJavaModLoadingContext.get().getModEventBus().register(this); }

    @SubscribeEvent
    public void overlays(RegisterGuiOverlaysEvent e) { e.registerAboveAll("haki_bar", HakiBarMod::render); }

    static void render(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        IHakiData h = HakiCapability.get(mc.f_91074_).orElse(null);
        if (h == null || h.getMaxOveruse() <= 0) return;
        ClientConfig c = ClientConfig.INSTANCE;
        int remaining = Math.max(0, h.getMaxOveruse() - h.getHakiOveruse());
        RendererHelper.drawTexture(g, BACKGROUND, c.getHudX(), c.getHudY(), 0, WIDTH, HEIGHT, 1f, 1f, 1f);
        RendererHelper.drawTexture(g, FILL, c.getHudX(), c.getHudY(), 0, (int) ((long) WIDTH * remaining / h.getMaxOveruse()), HEIGHT,
                0.55f, 0.25f, 0.85f);
        g.m_280488_(mc.f_91062_, h.getHakiOveruse() + " / " + h.getMaxOveruse(), c.getOveruseHudX(), c.getOveruseHudY(), 0xFFFFFF);
    }
}
