/*
 * Hooks the start of LivingEntity.dropAllDeathLoot. For a server player, when
 * RecoveryFlagServer.capture returns true, vanilla death-loot dropping is cancelled entirely.
 * Other entities, and players whose capture returns false, drop loot as usual.
 */
package dev.zallavik.aot.mixin;

import dev.zallavik.aot.harness.RecoveryFlagServer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
abstract class PlayerDeathRecoveryMixin {
    @Inject(method = "dropAllDeathLoot", at = @At("HEAD"), cancellable = true)
    private void kiwyAot$captureDeathInventory(ServerLevel level, DamageSource source, CallbackInfo ci) {
        // capture is called on every server-player death that reaches here, and its result alone
        // decides the cancel.
        if ((Object) this instanceof ServerPlayer player && RecoveryFlagServer.capture(player)) ci.cancel();
    }
}
