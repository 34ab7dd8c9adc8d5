/*
 * Blocks the client's item-drop action while the ODM gear is active. It cancels
 * MultiPlayerGameMode.dropItem at its head, so neither a single item nor a whole stack leaves the
 * inventory.
 */
package dev.zallavik.aot.odm.mixin.client;

import dev.zallavik.aot.client.odm.OdmClient;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MultiPlayerGameMode.class)
public abstract class CombatDropMixin {
    @Inject(method = "dropItem", at = @At("HEAD"), cancellable = true)
    private void kiwy$preventDrop(final LocalPlayer player, final boolean entireStack, final CallbackInfo ci) {
        // When the gear is inactive, the vanilla drop runs unchanged.
        if (OdmClient.isActive()) {
            ci.cancel();
        }
    }
}
