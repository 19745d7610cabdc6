package com.gallerio.psi.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gallerio.psi.combat.client.CombatClient;
import com.gallerio.psi.combat.client.GuardVisuals;
import com.gallerio.psi.data.HostRun;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.pixelatedw.mineminenomi.api.damagesources.IDamageSourceHandler;

/** The rules the guard rests on, on the example host's world (Player1 at 0 64 0 facing +z). */
class GuardRulesTest {
    static DamageSource melee(LivingEntity attacker) { return new DamageSource(DamageTypes.key("mob_attack"), attacker, attacker); }

    static HostRun host(Path dir) { CombatClient.GUARD.setDown(false); return new HostRun(dir); }

    @Test
    void blockSharesCostsAndBreaks() {
        // 80% of 10 prevented for max(25, 2% of 2000) + 8 x 8, paid in full: the guard holds.
        assertEquals(new CombatMath.Block(2, 104, false), CombatMath.block(10, .8, 2000, 1840, .02, 25, 8));
        // Exactly what is wanted left: paid, but the guard breaks.
        assertEquals(new CombatMath.Block(2, 104, true), CombatMath.block(10, .8, 2000, 104, .02, 25, 8));
        // Half of the 264 wanted: half of the 8 is prevented, all that is left is spent.
        assertEquals(new CombatMath.Block(6, 132, true), CombatMath.block(10, .8, 10000, 132, .02, 25, 8));
        // Reduction clamped to 1; no capacity or nothing left lets the hit through and breaks.
        assertEquals(new CombatMath.Block(0, 25, false), CombatMath.block(10, 1.5, 100, 500, 0, 25, 0));
        assertEquals(new CombatMath.Block(10, 0, true), CombatMath.block(10, .8, 0, 100, .02, 25, 8));
        assertEquals(new CombatMath.Block(10, 0, true), CombatMath.block(10, .8, 2000, 0, .02, 25, 8));
        assertTrue(CombatMath.block(Double.NaN, .8, 2000, 100, .02, 25, 8).broken());
    }

    @Test
    void coneAndPerfectWindow(@TempDir Path dir) {
        HostRun r = host(dir);
        ServerPlayer p1 = r.host.player1, p2 = r.host.player2;
        r.run("tick 20");
        // Default cone 140 degrees: 60 degrees off the look is in, 80 is out, behind is out.
        assertTrue(CombatRuntime.incoming(p1, melee(p2)));
        r.run("set Player2 pos 5.196 64 3");
        assertTrue(CombatRuntime.incoming(p1, melee(p2)));
        r.run("set Player2 pos 17.01 64 3");
        assertFalse(CombatRuntime.incoming(p1, melee(p2)));
        assertFalse(CombatRuntime.incoming(p1, melee(r.host.mob)));
        r.run("set Player1 pitch 90"); // looking down: a hit level with him is outside the cone
        assertFalse(CombatRuntime.incoming(p1, melee(p2)));
        r.run("set Player1 pitch 0", "set Player2 pos 0 64 3");
        CombatConfig.CONE.set(180.0);
        r.run("set Player2 pos 3 64 0.01");
        assertTrue(CombatRuntime.incoming(p1, melee(p2)));
        CombatConfig.CONE.set(140.0);
        r.run("set Player2 pos 0 64 3");
        // A projectile in front, flying in from behind: its path counts, not where it is.
        Projectile arrow = new Projectile(new EntityType<Projectile>(Projectile::new, .5f), p1.m_9236_());
        arrow.m_6034_(0, 65.6, 1);
        arrow.setDeltaMovement(new Vec3(0, 0, 1));
        assertFalse(CombatRuntime.incoming(p1, new DamageSource(DamageTypes.key("arrow"), arrow, p2)));
        // No attacker, self-harm, a damage-over-time type and an unavoidable hit are never guarded.
        assertFalse(CombatRuntime.incoming(p1, new DamageSource(DamageTypes.key("x"), null, null)));
        assertFalse(CombatRuntime.incoming(p1, melee(p1)));
        assertFalse(CombatRuntime.incoming(p1, new DamageSource(DamageTypes.f_268493_, p2, p2)));
        DamageSource unavoidable = melee(p2);
        IDamageSourceHandler.getHandler(unavoidable).setUnavoidable();
        assertFalse(CombatRuntime.incoming(p1, unavoidable));

        // Perfect only within 5 ticks of a raise that follows 10 ticks lowered.
        CombatRuntime.raise(p1);
        r.run("tick 5");
        assertEquals(0f, CombatRuntime.reduce(p1, melee(p2), 10));
        r.run("tick");
        assertEquals(2f, CombatRuntime.reduce(p1, melee(p2), 10), 1e-5);
        CombatRuntime.lower(p1, true);
        r.run("tick 9");
        CombatRuntime.raise(p1);
        assertEquals(2f, CombatRuntime.reduce(p1, melee(p2), 10), 1e-5);
        CombatRuntime.lower(p1, true);
        r.run("tick 10");
        CombatRuntime.raise(p1);
        assertEquals(0f, CombatRuntime.reduce(p1, melee(p2), 10));
        r.close();
    }

    @Test
    void inputRateLimitAndLease(@TempDir Path dir) {
        HostRun r = host(dir);
        ServerPlayer p2 = r.host.player2; // no client: only these inputs reach the server
        r.run("tick 20");
        for (int i = 0; i < 24; i++) CombatRuntime.input(p2, CombatNet.Action.HELLO);
        CombatRuntime.input(p2, CombatNet.Action.GUARD); // the 25th in the window is dropped
        assertFalse(CombatRuntime.guarding(p2));
        r.run("tick 19");
        CombatRuntime.input(p2, CombatNet.Action.GUARD);
        assertFalse(CombatRuntime.guarding(p2));
        r.run("tick");
        CombatRuntime.input(p2, CombatNet.Action.GUARD); // a new window
        assertTrue(CombatRuntime.guarding(p2));
        for (int i = 0; i < 30; i++) CombatRuntime.input(p2, CombatNet.Action.HELLO);
        CombatRuntime.input(p2, CombatNet.Action.RELEASE); // never dropped
        assertFalse(CombatRuntime.guarding(p2));

        // The 45-tick lease: renewed by each GUARD, the guard drops (not breaks) once it runs out.
        r.run("tick 20");
        CombatRuntime.input(p2, CombatNet.Action.GUARD);
        r.run("tick 30");
        CombatRuntime.input(p2, CombatNet.Action.GUARD);
        r.run("tick 45");
        assertTrue(CombatRuntime.guarding(p2));
        r.run("tick");
        assertFalse(CombatRuntime.guarding(p2));
        assertFalse(CombatRuntime.state(p2).mustRelease);
        r.close();
    }

    @Test
    void threatsKeepTheFourNewestAndExpire(@TempDir Path dir) {
        HostRun r = host(dir);
        ServerPlayer p1 = r.host.player1;
        var type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("example", "bandit"));
        List<LivingEntity> mobs = new ArrayList<>(List.of(r.host.mob, r.host.player2));
        for (int i = 0; i < 3; i++) {
            Mob m = (Mob) type.m_20615_(p1.m_9236_());
            m.m_6034_(i, 64, 5);
            p1.m_9236_().addEntity(m);
            mobs.add(m);
        }
        r.run("tick 20");
        for (LivingEntity m : mobs) { p1.f_19802_ = 0; p1.m_6469_(melee(m), 1); }
        p1.f_19802_ = 0;
        p1.m_6469_(melee(mobs.get(2)), 1); // a repeat attacker moves to the newest place
        List<UUID> expected = List.of(mobs.get(1), mobs.get(3), mobs.get(4), mobs.get(2)).stream().map(LivingEntity::m_20148_).toList();
        assertEquals(expected, List.copyOf(CombatRuntime.state(p1).threats.keySet()));
        r.run("tick 200");
        assertEquals(4, CombatRuntime.state(p1).threats.size());
        r.run("tick");
        assertTrue(CombatRuntime.state(p1).threats.isEmpty());
        r.close();
    }

    @Test
    void visualsFadeOutAndAgeBySentCounters(@TempDir Path dir) {
        HostRun r = host(dir);
        r.run("tick 20", "key guard down", "tick 10", "key guard up", "tick");
        r.run("tick 4");
        assertTrue(GuardTest.quads(r).contains("armament_plate=108")); // fading out over 5 ticks
        r.run("tick");
        assertEquals("", GuardTest.quads(r));
        // A block 7 ticks old when sent plays for the last 2 of its 9 ticks.
        CompoundTag n = new CompoundTag();
        n.m_128405_("id", r.host.player2.m_19879_());
        n.m_128362_("uuid", r.host.player2.m_20148_());
        n.m_128356_("blockedAt", 3);
        n.m_128405_("sinceBlock", 7);
        GuardVisuals.acceptSingle(n);
        assertEquals("impact_slash=6 impact_star=1 ink_wisp=6", GuardTest.quads(r));
        r.run("tick");
        assertEquals("impact_slash=6 impact_star=1 ink_wisp=6", GuardTest.quads(r));
        r.run("tick");
        assertEquals("", GuardTest.quads(r));
        r.close();
    }
}
