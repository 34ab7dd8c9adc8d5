/*
 * Cancels LivingEntity.dropExperience for a server player when RecoveryFlagServer.didCapture
 * reports a capture for that player, so no experience is dropped. In every other case vanilla
 * experience dropping runs unchanged.
 */
package dev.zallavik.aot.mixin;

import dev.zallavik.aot.harness.RecoveryFlagServer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
abstract class PlayerExperienceRecoveryMixin {
    @Inject(method = "dropExperience", at = @At("HEAD"), cancellable = true)
    private void kiwyAot$keepDeathExperience(ServerLevel level, Entity attacker, CallbackInfo ci) {
        if ((Object) this instanceof ServerPlayer player && RecoveryFlagServer.didCapture(player)) ci.cancel();
    }
}
