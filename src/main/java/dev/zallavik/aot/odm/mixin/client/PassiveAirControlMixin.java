package dev.zallavik.aot.odm.mixin.client;

import dev.zallavik.aot.client.odm.OdmClient;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the local player's relative movement input whenever the ODM client says
 * air control should be suppressed.
 */
@Mixin(Entity.class)
abstract class PassiveAirControlMixin {
    @Inject(method = "moveRelative", at = @At("HEAD"), cancellable = true)
    private void kiwy$passiveAirControl(final float speed, final Vec3 input, final CallbackInfo ci) {
        // moveRelative belongs to every Entity, so the instanceof check keeps other entities
        // untouched; cancelling drops this call's input acceleration.
        if ((Object) this instanceof LocalPlayer player && OdmClient.suppressAirControl(player)) {
            ci.cancel();
        }
    }
}
