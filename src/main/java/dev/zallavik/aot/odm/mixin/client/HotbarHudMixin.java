/*
 * Hides the HUD item hotbar while the ODM gear is active. It cancels Hud.extractItemHotbar at its
 * head, so no hotbar is extracted for drawing that frame; when the gear is inactive, vanilla runs
 * unchanged.
 */
package dev.zallavik.aot.odm.mixin.client;

import dev.zallavik.aot.client.odm.OdmClient;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public abstract class HotbarHudMixin {
    @Inject(method = "extractItemHotbar", at = @At("HEAD"), cancellable = true)
    private void kiwy$hideHotbar(final GuiGraphicsExtractor graphics, final DeltaTracker delta, final CallbackInfo ci) {
        if (OdmClient.isActive()) {
            ci.cancel();
        }
    }
}
