/*
 * Routes mouse input to the radial menus and the ODM client. Cursor movement feeds whichever
 * radial menu is open, and camera turning is cancelled while a menu is open. Wheel scroll goes to
 * OdmClient instead of vanilla while the gear captures input.
 */
package dev.zallavik.aot.odm.mixin.client;

import dev.zallavik.aot.client.odm.BeltRadialMenu;
import dev.zallavik.aot.client.odm.ConsumablesRadialMenu;
import dev.zallavik.aot.client.odm.OdmClient;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class MouseScrollMixin {
    @Inject(method = "onMove", at = @At("HEAD"))
    private void kiwy$radialCursor(final long window, final double x, final double y,
                                   final double dx, final double dy, final CallbackInfo ci) {
        // The belt menu is checked first, so if both menus report open, only it receives the
        // delta. Movement is forwarded here, never cancelled.
        if (BeltRadialMenu.isOpen()) {
            BeltRadialMenu.mouseDelta(dx, dy);
        } else if (ConsumablesRadialMenu.isOpen()) {
            ConsumablesRadialMenu.mouseDelta(dx, dy);
        }
    }

    /** Keeps the camera still while a radial menu is open. */
    @Inject(method = "turnPlayer", at = @At("HEAD"), cancellable = true)
    private void kiwy$radialConsumesCameraTurn(final CallbackInfo ci) {
        if (ConsumablesRadialMenu.isOpen() || BeltRadialMenu.isOpen()) {
            ci.cancel();
        }
    }

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void kiwy$scrollTarget(final long window, final double horizontal, final double vertical,
                                   final CallbackInfo ci) {
        if (OdmClient.capturesInput()) {
            // Only the vertical axis is passed on; horizontal scroll is dropped along with the
            // vanilla handling.
            OdmClient.onScroll(vertical);
            ci.cancel();
        }
    }
}
