/*
 * Keeps the client's copy of the server combat state and turns it into input, rendering and HUD.
 * The tick handler sends HELLO until the server answers through accept, and it sends guard
 * presses. accept stores the tag that guarding, isGuard and the HUD read, and stamps stateTick so
 * counters in the tag can be aged by local ticks. All state is static and shared by the handlers,
 * and logout clears it so a new connection starts as not ready.
 */
package com.gallerio.psi.combat.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.gallerio.psi.PsiConfig;
import com.gallerio.psi.PsiMod;
import com.gallerio.psi.combat.CombatNet;
import com.gallerio.psi.combat.CombatRuntime;

import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import xyz.pixelatedw.mineminenomi.ui.screens.PlayerStatsScreen;

/** Client side of combat: guard key, server state, HUD, and FOV. */
@Mod.EventBusSubscriber(modid = PsiMod.ID, value = Dist.CLIENT)
public final class CombatClient {
    public static final KeyMapping GUARD = new KeyMapping("key.psi.guard", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 67, "key.categories.psi_combat");
    /**
     * The last tag received from the server. It is never null, because accept ignores null and
     * logout puts in an empty tag.
     */
    private static CompoundTag state = new CompoundTag();
    private static boolean ready, pressed;
    /**
     * tick counts ended client ticks while a player exists. The other three hold the tick of the
     * last guard packet, the last HELLO and the last accepted state.
     */
    private static int tick, lastGuard, lastHello, stateTick;
    private static String lastNotice = "";

    /**
     * This is false until the first state arrives, whatever the empty starting tag would report.
     */
    public static boolean guarding() { return ready && state.m_128471_("guard"); }
    public static boolean available() { return ready; }
    public static CompoundTag policy() { return state; }

    /**
     * Each call replaces the whole state instead of merging, so a key the server leaves out reads
     * as absent afterwards. A notice is shown only when it differs from the previous one.
     * lastNotice also takes empty values, so the same text sent again after an empty notice is
     * shown again.
     */
    public static void accept(CompoundTag value) {
        if (value == null) return;
        state = value; GuardVisuals.accept(value); stateTick = tick; ready = true;
        String notice = value.m_128461_("notice");
        if (!notice.isEmpty() && !notice.equals(lastNotice) && Minecraft.m_91087_().f_91074_ != null) Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_(notice), true);
        lastNotice = notice;
    }

    /**
     * Nothing is sent unless the connection reports the CombatNet channel on the remote side. A
     * HELLO is always followed by a VISUALS request.
     */
    public static void send(CombatNet.Action action) {
        ClientPacketListener net = Minecraft.m_91087_().m_91403_();
        if (net != null && CombatNet.CH.isRemotePresent(net.m_104910_())) {
            CombatNet.CH.sendToServer(new CombatNet.Input(action.ordinal()));
            if (action == CombatNet.Action.HELLO) CombatNet.CH.sendToServer(new CombatNet.Input(CombatNet.Action.VISUALS.ordinal()));
        }
    }

    /**
     * Threat arrows are drawn only for entities that pass these checks against the local player. A
     * missing player or entity fails them.
     */
    private static boolean visible(LivingEntity entity) {
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        return entity != null && me != null && entity.m_6084_() && !entity.m_20177_(me) && me.m_142582_(entity);
    }

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // stateTick is left as it is. It is only read once ready is true again, and the accept
        // that sets ready also sets stateTick.
        state = new CompoundTag(); GuardVisuals.reset(); ready = pressed = false; lastHello = lastGuard = tick = 0; lastNotice = "";
    }

    @SubscribeEvent public static void commands(RegisterClientCommandsEvent event) {
        // The screen opens through m_6937_ instead of directly inside the command callback. It has
        // a null parent, so closing it leaves no screen behind.
        event.getDispatcher().register(Commands.m_82127_("psicombat").executes(c -> { Minecraft.m_91087_().m_6937_(() -> Minecraft.m_91087_().m_91152_(new CombatScreen(null))); return 1; }));
    }

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_(); if (minecraft.f_91074_ == null) return; tick++;
        // Before the server answers, HELLO repeats every 20 ticks; once ready, it repeats every
        // 200. For example, a HELLO at tick 40 after ready means the next one goes out at tick
        // 240.
        if (tick - lastHello >= (ready ? 200 : 20)) { send(CombatNet.Action.HELLO); lastHello = tick; }
        // The key counts only with no screen open and the client and player checks passing, so
        // opening a screen while holding the key sends a RELEASE.
        boolean world = minecraft.f_91080_ == null && minecraft.m_91302_() && minecraft.f_91074_.m_6084_() && !minecraft.f_91074_.m_5833_();
        boolean down = world && GUARD.m_90857_();
        // A packet goes out on every change of key state, and again every 15 ticks while the key
        // is held. Pressed at tick 100, it sends GUARD at 100, 115, 130 and so on, then one
        // RELEASE on the first tick the key is up.
        if (down != pressed || (down && tick - lastGuard >= 15)) { send(down ? CombatNet.Action.GUARD : CombatNet.Action.RELEASE); pressed = down; lastGuard = tick; }
        if (guarding()) minecraft.f_91074_.m_6858_(false); // no sprinting while guarding
    }

    @SubscribeEvent(priority = EventPriority.LOWEST) public static void menu(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof PlayerStatsScreen stats)) return;
        // Place the button in the first free slot on the left side.
        int y = 8;
        // Rows are tried from y 8 in 24-pixel steps, which leaves 4 pixels between 20-high
        // buttons. The search stops once a row would end within 10 pixels of the bottom.
        while (y + 20 < stats.f_96544_ - 10) {
            int top = y;
            // A row is free when no widget overlaps x 8 to 142 between top and top+20. The first
            // free row gets the button and the search ends. If no row fits, no button is added.
            if (!event.getListenersList().stream().anyMatch(o -> o instanceof AbstractWidget w && w.m_252754_() < 142 && w.m_252754_() + w.m_5711_() > 8 && w.m_252907_() < top + 20 && w.m_252907_() + w.m_93694_() > top)) {
                event.addListener(Button.m_253074_(Component.m_237113_("Combat Settings"), b -> Minecraft.m_91087_().m_91152_(new CombatScreen(stats))).m_252987_(8, y, 130, 20).m_253136_());
                return;
            }
            y += 24;
        }
    }

    @SubscribeEvent public static void pose(RenderLivingEvent.Pre<?, ?> event) {
        // Both arms are set to the block pose just before the model renders. The local player is
        // judged by its own flag and other players by the server's guards list.
        if (event.getEntity() instanceof Player player && isGuard(player.m_19879_(), player.m_20148_()) && event.getRenderer().m_7200_() instanceof HumanoidModel<?> model) {
            model.f_102816_ = HumanoidModel.ArmPose.BLOCK; model.f_102815_ = HumanoidModel.ArmPose.BLOCK;
        }
    }

    /**
     * The local player is matched by UUID and answered from its own state. Other players need both
     * the numeric id and the UUID to match an entry, so a reused id with another UUID doesn't
     * count. An entry without a "guard" key counts as guarding, and one with the key follows its
     * flag.
     */
    private static boolean isGuard(int id, UUID uuid) {
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        if (me != null && me.m_20148_().equals(uuid)) return guarding();
        ListTag list = state.m_128437_("guards", 10);
        for (int i = 0; i < list.size(); i++) { CompoundTag tag = list.m_128728_(i); if (tag.m_128451_("id") == id && tag.m_128403_("uuid") && tag.m_128342_("uuid").equals(uuid)) return !tag.m_128441_("guard") || tag.m_128471_("guard"); }
        return false;
    }

    @SubscribeEvent public static void fov(ComputeFovModifierEvent event) {
        if (!guarding() || event.getPlayer() != Minecraft.m_91087_().f_91074_) return;
        Player player = event.getPlayer();
        // Remove only the guard slowdown from the FOV change by comparing the FOV for the
        // current walk speed with the FOV for the speed without the guard modifier.
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_); AttributeModifier mod = speed == null ? null : speed.m_22111_(CombatRuntime.GUARD_SLOW); if (mod == null) return;
        // slow is 1 plus the guard modifier's value, which the code treats as the factor the
        // modifier applies to speed. current / slow therefore recovers the speed without the
        // guard.
        double slow = 1.0 + mod.m_22218_(), current = speed.m_22135_(), normal = player.m_150110_().m_35947_();
        if (normal <= 0 || slow <= 0) return;
        double fly = player.m_150110_().f_35935_ ? 1.1 : 1.0;
        double option = Minecraft.m_91087_().f_91066_.m_231925_().m_231551_();
        // With current 0.05, normal 0.1, slow 0.5, option 1 and not flying, actual = 1 + ((0.5 +
        // 1) / 2 - 1) = 0.75. ideal = 1 + ((1 + 1) / 2 - 1) = 1.0, so the modifier is scaled by 1
        // / 0.75.
        double actual = 1.0 + ((current / normal + 1.0) / 2.0 * fly - 1.0) * option;
        double ideal = 1.0 + ((current / slow / normal + 1.0) / 2.0 * fly - 1.0) * option;
        // Scaling the already computed modifier by a ratio keeps any other FOV changes it carries.
        // A non-positive actual or a non-finite ideal leaves the modifier untouched.
        if (actual > 0 && Double.isFinite(ideal)) event.setNewFovModifier((float)(event.getNewFovModifier() * ideal / actual));
    }

    @SubscribeEvent public static void hand(RenderHandEvent event) {
        if (guarding()) {
            // While guarding, the first-person hand is lowered and pulled back, then tilted by 22
            // degrees.
            event.getPoseStack().m_85837_(0.0, -0.05, -0.12);
            event.getPoseStack().m_252781_(Axis.f_252529_.m_252977_(-22.0f));
        }
    }

    @SubscribeEvent public static void hud(RenderGuiOverlayEvent.Post event) {
        // The status text is drawn once per frame, after the crosshair overlay, 12 pixels below
        // the screen centre.
        if (!event.getOverlay().id().m_135815_().equals("crosshair")) return;
        Minecraft minecraft = Minecraft.m_91087_(); if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_ || !ready || !PsiConfig.COMBAT_HUD.get()) return;
        // Counters from the server are aged by the ticks since that state arrived, so they keep
        // rising between packets. For example, sincePerfect 10 received 4 ticks ago gives perfect
        // 14.
        GuiGraphics g = event.getGuiGraphics(); int w = event.getWindow().m_85445_(), h = event.getWindow().m_85446_(), cx = w / 2, y = h / 2 + 12, age = tick - stateTick, perfect = state.m_128451_("sincePerfect") + age, block = state.m_128451_("sinceBlock") + age;
        // Only one status line shows, in priority order: PERFECT GUARD for 16 ticks, then the
        // break countdown, then BLOCKED for 8 ticks or the reduction percentage. The countdown
        // rounds up to whole seconds: breakTicks 30 at age 5 gives (25 + 19) / 20 = 2s.
        if (perfect < 16) { g.m_280137_(minecraft.f_91062_, "PERFECT GUARD", cx, y, 0xFF8FE3FF); y += 10; }
        else if (state.m_128451_("breakTicks") > 0) { g.m_280137_(minecraft.f_91062_, "GUARD BROKEN  " + ((state.m_128451_("breakTicks") - age + 19) / 20) + "s", cx, y, 0xFFF07175); y += 10; }
        else if (guarding()) g.m_280137_(minecraft.f_91062_, block < 8 ? "BLOCKED" : ("GUARD " + Math.round(state.m_128459_("reduction") * 100) + "%"), cx, y, block < 8 ? -1 : 0xFFF2A2A5);

        if (!PsiConfig.THREATS.get()) return;
        ListTag threats = state.m_128437_("threats", 10);
        for (int i = 0; i < threats.size(); i++) {
            // Each threat is looked up by id in the client's level. It is skipped unless it is
            // living, its UUID still matches the entry and it passes visible.
            CompoundTag tag = threats.m_128728_(i); Entity source = minecraft.f_91073_.m_6815_(tag.m_128451_("id"));
            if (!(source instanceof LivingEntity living) || !tag.m_128403_("uuid") || !living.m_20148_().equals(tag.m_128342_("uuid")) || !visible(living)) continue;
            // angle is the threat's bearing relative to the player's facing: the world bearing of
            // the horizontal offset minus the player's yaw. A threat straight ahead gives angle 0,
            // so sx = 0 and sy = -1, which places the arrow 56 pixels above the centre.
            double angle = Math.atan2(-(living.m_20185_() - minecraft.f_91074_.m_20185_()), living.m_20189_() - minecraft.f_91074_.m_20189_()) - Math.toRadians(minecraft.f_91074_.m_146908_());
            double sx = Math.sin(angle), sy = -Math.cos(angle); // arrow around the crosshair, pointing at the threat
            // Each arrow gets its own pushed pose, moved to its point on the circle and rotated by
            // angle. The pose is popped after drawing, so later HUD drawing is unaffected.
            PoseStack pose = g.m_280168_(); pose.m_85836_(); pose.m_85837_(w / 2 + sx * 56, h / 2 + sy * 56, 0); pose.m_252781_(Axis.f_252403_.m_252961_((float)angle));
            g.m_280509_(-1, -5, 1, 3, 0xFFF26369); g.m_280509_(-3, -2, 3, 0, 0xFFF26369); pose.m_85849_();
        }
    }

    /**
     * Guard visuals are drawn only at the after-particles stage, and only once a server state has
     * arrived.
     */
    @SubscribeEvent public static void world(RenderLevelStageEvent event) { if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES && ready) GuardVisuals.render(event); }

    @Mod.EventBusSubscriber(modid = PsiMod.ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Keys {
        /**
         * This class listens on the mod bus, which is where key mapping registration fires, unlike
         * the game bus the outer class listens on.
         */
        @SubscribeEvent public static void register(RegisterKeyMappingsEvent event) { event.register(GUARD); }
    }

    private CombatClient() {}
}
