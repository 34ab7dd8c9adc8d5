/*
 * Tells the client target lock about each mouse turn of the player's view. It runs at the head of
 * the turn, before vanilla applies the rotation.
 */
package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.client.odm.OdmTargetLock;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class TargetLockCameraMixin {

    @Inject(method = "turnPlayer", at = @At("HEAD"))
    private void kiwy$mouseInput(final double time, final CallbackInfo ci) {
        OdmTargetLock.mouseMoved();
    }

}
