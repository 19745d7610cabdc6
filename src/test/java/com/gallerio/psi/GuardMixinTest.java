package com.gallerio.psi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.pixelatedw.mineminenomi.api.WyRegistry;
import xyz.pixelatedw.mineminenomi.api.damagesources.IDamageSourceHandler;
import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiCapability;
import xyz.pixelatedw.mineminenomi.handlers.entity.AttributesHandler;
import xyz.pixelatedw.mineminenomi.init.ModDamageSources;

/** GuardDamageMixin, applied through psi.mixins.json, changes the amount MMnM's hurt math starts from. */
class GuardMixinTest {
    @Test
    void guardingPlayersHitIsReducedInsideHandleHurtMath(@TempDir Path run) {
        Host host = new Host(run, new PrintStream(OutputStream.nullOutputStream()));
        var core = WyRegistry.ABILITIES.get().getValue(new ResourceLocation("example", "blade_rush"));
        var source = ModDamageSources.getInstance().ability(host.player2, host.player2, core);
        IDamageSourceHandler.getHandler(source).addDamage(10, core.getDamageValue());
        // Called as MMnM's hurt handling would call it; without a guard the handler leaves the amount: 40% of 10.
        assertEquals(4f, AttributesHandler.handleHurtMath(source, host.player1, 10), 1e-4);

        host.run("key guard down");
        host.run("tick 10"); // past the perfect-guard window
        var haki = HakiCapability.get(host.player1).get();
        int before = haki.getHakiOveruse();
        // 80% of the 10 blocked before MMnM's math: 2 x 40%; the block costs max(25, 2% of 2000) + 8 x 8 = 104.
        assertEquals(0.8f, AttributesHandler.handleHurtMath(source, host.player1, 10), 1e-4);
        assertEquals(before + 104, haki.getHakiOveruse());
        host.close();
    }
}
