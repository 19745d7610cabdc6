/*
 * Keeps per-entity guard animation state on the client and draws it each frame as translucent
 * gauntlets, impact bursts and shatter fragments. accept takes a full snapshot (the local player's
 * own fields plus a "guards" list) and acceptSingle takes one entity's compound; both go through
 * update, which turns server-relative ages into local tick timestamps on a View keyed by UUID.
 * render reads those timestamps against the current tick plus partial tick to get opacity, recoil
 * and effect phases, and drops views that have gone stale. All state lives in the static VIEWS map
 * and is wiped whenever the stored world changes.
 */
package com.gallerio.psi.combat.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.gallerio.psi.PsiConfig;
import com.gallerio.psi.PsiMod;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

/** Draws guard plates for the local player and nearby guarding entities from server-sent state. */
public final class GuardVisuals {
    private static final ResourceLocation ARMOR = texture("armament_plate");
    private static final ResourceLocation INK = texture("ink_wisp");
    private static final ResourceLocation SLASH = texture("impact_slash");
    private static final ResourceLocation STAR = texture("impact_star");
    private static final ResourceLocation FRACTURE = texture("cracked_haki");

    /**
     * Insertion-ordered, so the size caps in accept and acceptSingle evict the oldest-inserted
     * view first; update re-puts only when the entity id changes, so a refreshed view keeps its
     * place in the order.
     */
    private static final LinkedHashMap<UUID, View> VIEWS = new LinkedHashMap<>();
    /**
     * Compared by reference with the client's current level, so any level swap clears every view
     * before new state is applied.
     */
    private static Object world;

    private static ResourceLocation texture(String name) {
        return new ResourceLocation(PsiMod.ID, "textures/guard/" + name + ".png");
    }

    /**
     * Timestamps are in the same tick units as time(); the -1000 defaults put every effect far in
     * the past, so nothing plays until a real event arrives. The last* fields hold the server's
     * raw event stamps and serve only for change detection.
     */
    private static final class View {
        final UUID uuid;
        final int id;
        boolean guarding;
        double seen;
        double raised = -1000, lowered = -1000, block = -1000, perfect = -1000, broken = -1000;
        long lastBlock = Long.MIN_VALUE, lastPerfect = Long.MIN_VALUE, lastBroken = Long.MIN_VALUE;

        View(UUID uuid, int id) {
            this.uuid = uuid;
            this.id = id;
        }
    }

    public static int activeCount() {
        return VIEWS.size();
    }

    public static void reset() {
        VIEWS.clear();
        world = null;
    }

    /**
     * Shared clock for update and render; every View timestamp is measured against it.
     */
    private static double time() {
        return Minecraft.m_91087_().f_91073_.m_46467_();
    }

    /**
     * The local player is always updated from the top-level tag, then at most 32 list entries are
     * read. Any view missing from this snapshot that was still guarding is marked lowered now, so
     * it fades out instead of vanishing.
     */
    public static void accept(CompoundTag state) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != world) {
            reset();
            world = mc.f_91073_;
        }
        // Disabled visuals or a missing player drop all views but keep the recorded world, so
        // re-enabling does not cause another reset.
        if (mc.f_91073_ == null || mc.f_91074_ == null || !PsiConfig.GUARD_VISUALS.get()) {
            VIEWS.clear();
            return;
        }
        var seen = new HashSet<UUID>();
        update(mc.f_91074_.m_20148_(), mc.f_91074_.m_19879_(), state, state.m_128471_("guard"));
        seen.add(mc.f_91074_.m_20148_());
        // 10 = compound tag type
        ListTag list = state.m_128437_("guards", 10);
        for (int i = 0; i < Math.min(32, list.size()); i++) {
            CompoundTag n = list.m_128728_(i);
            if (!n.m_128403_("uuid")) continue;
            UUID uuid = n.m_128342_("uuid");
            // The local player's state came from the top-level tag, so a duplicate list entry is
            // ignored.
            if (uuid.equals(mc.f_91074_.m_20148_())) continue;
            Entity entity = mc.f_91073_.m_6815_(n.m_128451_("id"));
            // The id lookup must give a living entity with the same UUID; an id now held by
            // another entity is skipped.
            if (!(entity instanceof LivingEntity) || !entity.m_20148_().equals(uuid)) continue;
            // For list entries a missing guard key counts as guarding, unlike the local player's
            // tag, where a missing key reads as false.
            update(uuid, entity.m_19879_(), n, !n.m_128441_("guard") || n.m_128471_("guard"));
            seen.add(uuid);
        }
        for (View v : VIEWS.values()) if (!seen.contains(v.uuid) && v.guarding) {
            v.guarding = false;
            v.lowered = time();
        }
        while (VIEWS.size() > 48) VIEWS.remove(VIEWS.keySet().iterator().next());
    }

    /**
     * Applies one entity's state outside a full snapshot and ignores entities more than 48 units
     * from the local player (squared distance 2304). It never lowers other views; those age out in
     * render.
     */
    public static void acceptSingle(CompoundTag n) {
        Minecraft mc = Minecraft.m_91087_();
        if (n == null || mc.f_91073_ == null || mc.f_91074_ == null || !PsiConfig.GUARD_VISUALS.get() || !n.m_128403_("uuid")) return;
        if (mc.f_91073_ != world) {
            reset();
            world = mc.f_91073_;
        }
        Entity entity = mc.f_91073_.m_6815_(n.m_128451_("id"));
        if (!(entity instanceof LivingEntity) || !entity.m_20148_().equals(n.m_128342_("uuid")) || entity.m_20280_(mc.f_91074_) > 48.0 * 48.0) return;
        update(entity.m_20148_(), entity.m_19879_(), n, n.m_128471_("guard"));
        while (VIEWS.size() > 48) VIEWS.remove(VIEWS.keySet().iterator().next());
    }

    /**
     * A fresh View replaces the old one when the entity id changed, so a respawned entity starts
     * with clean timestamps. On the rising edge of guarding, raised is backdated by sinceRaise
     * capped at 6 ticks; e.g. sinceRaise 10 gives raised = now - 6, already past render's 5-tick
     * fade-in.
     */
    private static void update(UUID uuid, int id, CompoundTag n, boolean guarding) {
        View v = VIEWS.get(uuid);
        if (v == null || v.id != id) {
            v = new View(uuid, id);
            VIEWS.put(uuid, v);
        }
        double now = time();
        v.seen = now;
        if (guarding && !v.guarding) v.raised = now - Math.min(6, age(n, "sinceRaise", 0));
        if (!guarding && v.guarding) v.lowered = now;
        v.guarding = guarding;
        // Event stamps act as change keys: a new blockedAt, or its removal (read as
        // Long.MIN_VALUE), retimes the block effect to now minus sinceBlock. A missing sinceBlock
        // gives age 1000, far enough back that no effect plays.
        long blocked = n.m_128441_("blockedAt") ? n.m_128454_("blockedAt") : Long.MIN_VALUE;
        if (blocked != v.lastBlock) {
            v.lastBlock = blocked;
            v.block = now - age(n, "sinceBlock", 1000);
        }
        long perfect = n.m_128441_("perfectAt") ? n.m_128454_("perfectAt") : Long.MIN_VALUE;
        if (perfect != v.lastPerfect) {
            v.lastPerfect = perfect;
            v.perfect = now - age(n, "sincePerfect", 1000);
        }
        // Without a perfectAt stamp, a sincePerfect under 12 ticks (the perfect burst's lifetime)
        // still retimes the effect, but only when it moves by more than 3 ticks, so repeated
        // packets don't restart the burst.
        if (!n.m_128441_("perfectAt") && age(n, "sincePerfect", 1000) < 12) {
            double at = now - age(n, "sincePerfect", 1000);
            if (Math.abs(at - v.perfect) > 3) v.perfect = at;
        }
        long broken = n.m_128441_("brokenAt") ? n.m_128454_("brokenAt") : Long.MIN_VALUE;
        if (broken != v.lastBroken) {
            v.lastBroken = broken;
            v.broken = now - age(n, "sinceBreak", 1000);
        }
    }

    /**
     * Clamps to 0..1000; e.g. -5 becomes 0 and 5000 becomes 1000. An absent key returns fallback.
     */
    private static int age(CompoundTag n, String key, int fallback) {
        return n.m_128441_(key) ? Math.max(0, Math.min(1000, n.m_128451_(key))) : fallback;
    }

    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // A level change or disabled setting clears everything and records the current level, so
        // the next enabled frame renders normally.
        if (mc.f_91073_ == null || world != mc.f_91073_ || !PsiConfig.GUARD_VISUALS.get()) {
            reset(); world = mc.f_91073_; return;
        }
        double now = time() + event.getPartialTick();
        // Drops views unseen for 40 ticks, and non-guarding views whose latest lowered, block,
        // perfect or break time is over 18 ticks old, which outlasts every effect window (14 ticks
        // at most).
        VIEWS.values().removeIf(view -> now - view.seen > 40 || (!view.guarding && now - Math.max(view.lowered, Math.max(view.block, Math.max(view.perfect, view.broken))) > 18));
        if (VIEWS.isEmpty()) return;
        var buffers = mc.m_91269_().m_110104_();
        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();
        for (View v : VIEWS.values()) {
            Entity entity = mc.f_91073_.m_6815_(v.id);
            // Skips entities that vanished, were replaced under the id, fail m_6084_, pass
            // m_20177_ against the local player, or sit beyond 48 units.
            if (!(entity instanceof LivingEntity p) || !p.m_20148_().equals(v.uuid) || !p.m_6084_() || p.m_20177_(mc.f_91074_) || p.m_20280_(mc.f_91074_) > 48.0 * 48.0) continue;
            boolean first = p == mc.f_91074_ && camera.m_90592_() == p && mc.f_91066_.m_92176_().m_90612_();
            Vec3 front = p.m_20252_(event.getPartialTick());
            Vec3 eye = p.m_20299_(event.getPartialTick());
            // Third-person scale is entity height over 1.8, clamped to 0.7..1.8; e.g. height 0.9
            // gives 0.5, raised to 0.7. First person uses a fixed 0.46.
            double scale = first ? .46 : Math.max(.7, Math.min(1.8, p.m_20206_() / 1.8));
            // The origin sits ahead of the eye along the view vector and below it; e.g. in third
            // person at scale 1 that is 0.58 forward and 0.82 down.
            Vec3 origin = eye.m_82549_(front.m_82490_(first ? .85 : .58 * scale)).m_82520_(0, -(first ? .63 : .82 * scale), 0);
            PoseStack ps = event.getPoseStack();
            ps.m_85836_();
            // The translation is camera-relative, so positions are offset by the camera position.
            ps.m_85837_(origin.f_82479_ - cam.f_82479_, origin.f_82480_ - cam.f_82480_, origin.f_82481_ - cam.f_82481_);
            ps.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(event.getPartialTick(), p.f_19859_, p.m_146908_())));
            ps.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(event.getPartialTick(), p.f_19860_, p.m_146909_())));
            ps.m_85841_((float) scale, (float) scale, (float) scale);
            double brokenAge = now - v.broken, perfectAge = now - v.perfect, blockAge = now - v.block;
            // Guarding fades in over 5 ticks, already at 0.2 on the tick it is raised; lowering
            // fades out over 5 ticks. E.g. 2 ticks after raising, (2 + 1) / 5 = 0.6.
            float opacity = (float) (v.guarding ? Math.min(1, (now - v.raised + 1) / 5.0) : Math.max(0, 1 - (now - v.lowered) / 5.0));
            // During the 14-tick break window the gauntlets are hidden, so only the shatter shows.
            if (brokenAge >= 0 && brokenAge < 14) opacity = 0;
            Mesh mesh = new Mesh(ps, buffers);
            // Block recoil is a half sine over 7 ticks that peaks at 0.09 at 3.5 ticks and pushes
            // the gauntlets back along z.
            if (opacity > 0) gauntlets(mesh, now, opacity, blockAge < 7 ? Math.sin(Math.max(0, blockAge) / 7.0 * Math.PI) * .09 : 0, first);
            if (PsiConfig.GUARD_IMPACTS.get()) {
                // Only one effect plays at a time, in the priority break, perfect, block.
                if (brokenAge >= 0 && brokenAge < 14) shatter(mesh, brokenAge, first);
                else if (perfectAge >= 0 && perfectAge < 12) impact(mesh, perfectAge, true, first);
                else if (blockAge >= 0 && blockAge < 9) impact(mesh, blockAge, false, first);
            }
            // Matches the push above; every continue comes before that push, so the stack stays
            // balanced.
            ps.m_85849_();
        }
        // Vertices are only buffered by Mesh, so each texture's batch is ended once after all
        // views.
        for (ResourceLocation tex : List.of(ARMOR, INK, SLASH, STAR, FRACTURE)) buffers.m_109912_(RenderType.m_110473_(tex));
    }

    /**
     * Each side is pushed, offset 0.32 sideways, bobbed by a slow sine of at most 0.012, tilted 30
     * or 39 degrees, then popped so the two sides don't compound. The +1 side sits 0.035 further
     * in z.
     */
    private static void gauntlets(Mesh m, double now, float opacity, double recoil, boolean first) {
        double settle = Math.sin(now * .08) * .012;
        for (int side : new int[]{-1, 1}) {
            m.p.m_85836_();
            m.p.m_85837_(side * 0.32, settle, -recoil + (side > 0 ? .035 : 0));
            m.p.m_252781_(Axis.f_252403_.m_252977_(side * (first ? 30 : 39)));
            m.box(ARMOR, -.145, 0, -.15, .29, .59, .30, 0xFFFFFF, opacity);
            m.box(ARMOR, -.18, -.035, -.18, .36, .13, .36, 0xC7B8E8, opacity);
            m.box(ARMOR, -.17, .48, -.18, .34, .12, .36, 0xB9A6D8, opacity);
            m.box(ARMOR, -.20, .59, -.205, .40, .30, .41, 0xFFFFFF, opacity);
            // Four ridge plates across the top, 0.103 apart.
            for (int i = 0; i < 4; i++) m.box(ARMOR, -.20 + i * .103, .83, -.215, .095, .12, .43, 0xE0D3FA, opacity);
            m.box(ARMOR, side > 0 ? -.27 : .17, .60, -.16, .10, .23, .32, 0xFFFFFF, opacity);
            m.quad(SLASH, new double[][]{{-.13, .12, -.153}, {-.06, .10, -.153}, {.11, .44, -.153}, {.04, .47, -.153}}, 0xC44966, opacity * .55f);
            for (int i = 0; i < 3; i++) {
                // Three wisps offset by a third of a cycle; each rises and drifts outward as phase
                // runs 0..1 and fades to zero just before it wraps.
                double phase = (now * .045 + i * .33) % 1;
                m.blade(INK, side * (.13 + phase * .18), .12 + phase * .63, -.04, side * (24 + i * 11), .10 + phase * .06, .33, 0x35273E, opacity * (float) (1 - phase) * .5f);
            }
            m.p.m_85849_();
        }
        // Drawn outside the per-side push, so these two wisps sit in the view's own frame.
        for (int side : new int[]{-1, 1}) m.blade(INK, side * .57, .16, .05, -side * 35, .13, .73, 0x291B32, opacity * .32f);
    }

    /**
     * The burst lasts 12 ticks when perfect and 9 otherwise, fading linearly; the radius grows
     * over the first 3 ticks, e.g. from 0.30 to 0.88 for a perfect burst and from 0.20 to 0.55 for
     * a normal one.
     */
    private static void impact(Mesh m, double age, boolean perfect, boolean first) {
        float fade = (float) Math.max(0, 1 - age / (perfect ? 12 : 9));
        double pulse = Math.min(1, age / 3.0);
        double radius = (perfect ? .30 : .20) + pulse * (perfect ? .58 : .35);
        double cy = first ? .35 : .65;
        m.p.m_85836_();
        m.p.m_85837_(0, cy, .30);
        m.blade(STAR, 0, 0, .02, age * 2, .46 + radius, .46 + radius, perfect ? 0xFFE9BB : 0xE8D2EA, fade * .85f, true);
        int count = perfect ? 10 : 6;
        for (int i = 0; i < count; i++) {
            double angle = (i + .15) * Math.PI * 2 / count;
            double x = Math.cos(angle) * radius, y = Math.sin(angle) * radius;
            // Blades extend along local +y, so subtracting 90 degrees points each ray along its
            // spoke angle.
            m.blade(INK, x, y, .015, i * 360.0 / count - 90, .12, perfect ? .75 : .40, 0x1A1025, fade * .9f);
            m.blade(SLASH, x * .9, y * .9, .03, i * 360.0 / count - 90, .045, perfect ? .62 : .29, perfect ? 0xFFB9A3 : 0xCA4865, fade * .9f);
        }
        if (perfect) for (int side : new int[]{-1, 1}) m.blade(SLASH, side * .23, 0, .05, side * 48, .12, 1.1, 0xFFF6D4, fade * .85f, true);
        m.p.m_85849_();
    }

    /**
     * Ten fragments fly out over 14 ticks: the radius grows from 0.2 to 1.0, height follows an arc
     * pulled down by t squared, and each spins 9 degrees per tick while fading as t reaches 1.
     */
    private static void shatter(Mesh m, double age, boolean first) {
        double t = age / 14.0;
        float fade = (float) (1 - t);
        for (int i = 0; i < 10; i++) {
            double angle = i * Math.PI * 2 / 10;
            m.p.m_85836_();
            m.p.m_85837_(Math.cos(angle) * (.2 + t * .8), .45 + Math.sin(angle) * t * .7 - t * t * .7, .12 + t * .5);
            m.p.m_252781_(Axis.f_252403_.m_252977_((float) (i * 39 + age * 9)));
            m.box(FRACTURE, -.10, -.07, -.04, .20, .14, .09, 0xFFFFFF, fade);
            m.blade(INK, 0, 0, .01, i * 36, .08, .30, 0x281C36, fade * .65f);
            m.p.m_85849_();
        }
    }

    /** Small full-bright quad builder. */
    private static final class Mesh {
        final PoseStack p;
        final MultiBufferSource buffers;

        Mesh(PoseStack p, MultiBufferSource buffers) {
            this.p = p;
            this.buffers = buffers;
        }

        /**
         * pts must hold four points in drawing order. The corners get UVs (0,0), (1,0), (1,1),
         * (0,1); color is split from packed 0xRRGGBB, alpha is clamped to 0..1 then scaled to
         * 0..255, and the normal is fixed at +y.
         */
        void quad(ResourceLocation tex, double[][] pts, int color, float alpha) {
            VertexConsumer v = buffers.m_6299_(RenderType.m_110473_(tex));
            PoseStack.Pose pose = p.m_85850_();
            for (int i = 0; i < 4; i++) {
                double[] at = pts[i];
                v.m_252986_(pose.m_252922_(), (float) at[0], (float) at[1], (float) at[2])
                        .m_6122_(color >> 16 & 255, color >> 8 & 255, color & 255, (int) (Math.max(0, Math.min(1, alpha)) * 255))
                        .m_7421_(i == 1 || i == 2 ? 1 : 0, i < 2 ? 0 : 1)
                        .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                        .m_252939_(pose.m_252943_(), 0, 1, 0).m_5752_();
            }
        }

        /**
         * Six quads span the box from (x, y, z) by w, h, d, one per face, all with the same color
         * and alpha.
         */
        void box(ResourceLocation tex, double x, double y, double z, double w, double h, double d, int color, float a) {
            double X = x + w, Y = y + h, Z = z + d;
            quad(tex, new double[][]{{x, y, z}, {X, y, z}, {X, Y, z}, {x, Y, z}}, color, a);
            quad(tex, new double[][]{{X, y, Z}, {x, y, Z}, {x, Y, Z}, {X, Y, Z}}, color, a);
            quad(tex, new double[][]{{x, y, Z}, {x, y, z}, {x, Y, z}, {x, Y, Z}}, color, a);
            quad(tex, new double[][]{{X, y, z}, {X, y, Z}, {X, Y, Z}, {X, Y, z}}, color, a);
            quad(tex, new double[][]{{x, Y, z}, {X, Y, z}, {X, Y, Z}, {x, Y, Z}}, color, a);
            quad(tex, new double[][]{{x, y, Z}, {X, y, Z}, {X, y, z}, {x, y, z}}, color, a);
        }

        void blade(ResourceLocation tex, double x, double y, double z, double angle, double w, double h, int color, float alpha) {
            blade(tex, x, y, z, angle, w, h, color, alpha, false);
        }

        /**
         * Pushes a local frame, rotates about z and draws a w-by-h strip rising from the origin,
         * or centered on it when centered is true; the pop leaves the caller's pose unchanged.
         */
        void blade(ResourceLocation tex, double x, double y, double z, double angle, double w, double h, int color, float alpha, boolean centered) {
            p.m_85836_();
            p.m_85837_(x, y, z);
            p.m_252781_(Axis.f_252403_.m_252977_((float) angle));
            double bottom = centered ? -h / 2 : 0;
            quad(tex, new double[][]{{-w/2, bottom, 0}, {w/2, bottom, 0}, {w/2, bottom + h, 0}, {-w/2, bottom + h, 0}}, color, alpha);
            p.m_85849_();
        }
    }

    private GuardVisuals() {}
}
