/*
 * Releases EndBattle's crystal gas at an end crystal's position when the damage that destroys it
 * was caused by a player.
 */
package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.end.EndBattle;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Releases gas at an end crystal's position when a player destroys it.
 */
@Mixin(EndCrystal.class)
abstract class EndCrystalGasMixin {
    @Inject(method = "onDestroyedBy", at = @At("HEAD"))
    private void kiwy$releaseGas(ServerLevel level, DamageSource source, CallbackInfo ci) {
        // getEntity is the entity behind the damage, so a player's arrow counts as well as a
        // direct hit; a crystal destroyed by anything else releases no gas.
        if (source.getEntity() instanceof Player)
            EndBattle.releaseCrystalGas(level, ((EndCrystal) (Object) this).position());
    }
}
