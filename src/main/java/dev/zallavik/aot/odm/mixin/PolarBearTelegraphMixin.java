/*
 * Intercepts the polar bear melee goal's attack check. When the target is a player, the immediate
 * hit is skipped and the goal begins a windup through its TelegraphGoal interface instead. Other
 * targets are attacked as usual.
 */
package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.TelegraphGoal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the bear's immediate melee attack on players with a windup handled by
 * {@link TelegraphGoal}.
 */
@Mixin(targets = "net.minecraft.world.entity.animal.polarbear.PolarBear$PolarBearMeleeAttackGoal")
abstract class PolarBearTelegraphMixin {

    @Inject(method = "checkAndPerformAttack", at = @At("HEAD"), cancellable = true)
    private void kiwy$telegraph(LivingEntity target, CallbackInfo ci) {
        // Non-player targets return before cancelling, so the original attack check still runs for
        // them.
        if (!(target instanceof Player)) return;
        ci.cancel();
        ((TelegraphGoal) this).kiwy$begin(target);
    }
}
