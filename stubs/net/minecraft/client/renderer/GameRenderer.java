/* Stand-in for Minecraft's GameRenderer: renders one frame of the client and reports what it did. First the player's
 * field-of-view factor (from its walking speed, flying and the FOV-effect option, then ComputeFovModifierEvent); then the
 * world: every player in the client level is posed through RenderLivingEvent.Pre and RenderLevelStageEvent
 * (AFTER_PARTICLES) is posted with a camera at the local player's eyes, counting the quads drawn per texture; then the
 * first-person hand's pose after RenderHandEvent; then the GUI: the open screen, or else the HUD unless it is hidden. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

public class GameRenderer {
    /** What one frame showed. armPoses maps each drawn player's name to "<f_102816_>/<f_102815_>" of its model; hand
     * describes the hand pose's transform; quads counts the world quads per texture; gui holds the 2D draws. Without a
     * local player and level, fovModifier is 1 and the world and hand parts are empty. */
    public record Frame(float fovModifier, Map<String, String> armPoses, String hand, Map<ResourceLocation, Integer> quads, GuiGraphics gui) {
        /** The frame in readable lines. */
        public String describe() {
            StringBuilder b = new StringBuilder(String.format(java.util.Locale.ROOT, "fov modifier %.4f%n", fovModifier));
            armPoses.forEach((name, pose) -> b.append("arms ").append(name).append(": ").append(pose).append('\n'));
            b.append("hand: ").append(hand).append('\n');
            quads.forEach((tex, n) -> b.append("quads ").append(tex).append(": ").append(n).append('\n'));
            return b.append(gui.describe()).toString();
        }
    }

    public Frame render(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        mc.setPartialTick(partialTick);
        LocalPlayer me = mc.f_91074_;
        float fov = 1;
        Map<String, String> arms = new LinkedHashMap<>();
        String hand = "";
        Map<ResourceLocation, Integer> quads = Map.of();
        if (me != null && mc.f_91073_ != null) {
            double speed = me.m_21133_(Attributes.f_22279_), walk = me.m_150110_().m_35947_(), fly = me.m_150110_().f_35935_ ? 1.1 : 1.0;
            double option = mc.f_91066_.m_231925_().m_231551_();
            ComputeFovModifierEvent fovEvent = new ComputeFovModifierEvent(me, (float) (1 + ((speed / walk + 1) / 2 * fly - 1) * option));
            MinecraftForge.EVENT_BUS.post(fovEvent);
            fov = fovEvent.getNewFovModifier();

            for (Entity e : java.util.List.copyOf(mc.f_91073_.entities())) {
                if (!(e instanceof Player p)) continue;
                HumanoidModel<Player> model = new HumanoidModel<>();
                if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(p, new LivingEntityRenderer<Player, HumanoidModel<Player>>(model)))) continue;
                arms.put(p.m_7755_().getString(), model.f_102816_ + "/" + model.f_102815_);
            }
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), partialTick, new Camera(me, me.m_146892_())));
            quads = mc.m_91269_().m_110104_().takeTally();

            PoseStack handPose = new PoseStack();
            MinecraftForge.EVENT_BUS.post(new RenderHandEvent(handPose, partialTick));
            hand = handPose.describe();
        }

        GuiGraphics gui = new GuiGraphics();
        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(gui, -1, -1, partialTick);
        else if (!mc.f_91066_.f_92062_) mc.gui.render(gui, partialTick);
        return new Frame(fov, arms, hand, quads, gui);
    }
}
