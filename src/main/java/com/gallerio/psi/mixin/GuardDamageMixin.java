/*
 * Replaces the first float argument of the attributes handler's handleHurtMath with whatever
 * CombatRuntime.reduce returns for the target, damage source and incoming amount, before the
 * method body runs.
 */
package com.gallerio.psi.mixin;

import com.gallerio.psi.combat.CombatRuntime;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import xyz.pixelatedw.mineminenomi.handlers.entity.AttributesHandler;

/**
 * Runs as the damage arrives so guarding can reduce the hit before absorption
 * is applied.
 */
@Mixin(value = AttributesHandler.class, remap = false)
public abstract class GuardDamageMixin {

    /**
     * With argsOnly, ordinal 0 picks the first float parameter, and require = 1 makes Mixin fail
     * the load rather than silently skip when no match is found.
     */
    @ModifyVariable(
            method = "handleHurtMath",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            remap = false,
            require = 1
    )
    private static float psi$guardBeforeAbsorption(float amount, DamageSource source, LivingEntity target,
                                                   float original) {
        return CombatRuntime.reduce(target, source, amount);
    }
}
