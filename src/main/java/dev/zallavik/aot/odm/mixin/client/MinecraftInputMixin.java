package dev.zallavik.aot.odm.mixin.client;

import dev.zallavik.aot.client.belt.BeltClientApi;
import dev.zallavik.aot.client.odm.BeltRadialMenu;
import dev.zallavik.aot.client.odm.ConsumablesRadialMenu;
import dev.zallavik.aot.client.odm.OdmClient;
import dev.zallavik.aot.client.odm.OdmStrikes;
import dev.zallavik.aot.client.odm.UseInputGate;
import dev.zallavik.aot.harness.BeltAccess;
import dev.zallavik.aot.odm.OdmLink;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MinecraftInputMixin {
    /** Swallows the attack click while a radial menu or an ODM strike claims it. */
    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true)
    private void kiwy$bladeAttack(final CallbackInfoReturnable<Boolean> cir) {
        if (BeltRadialMenu.consumesAttack()
                || ConsumablesRadialMenu.consumesAttack()
                || OdmStrikes.capturesAttack()) {
            // Setting the return value also cancels, so vanilla attack handling never runs; false
            // reports that no attack happened.
            cir.setReturnValue(false);
        }
    }

    /** Lets the use gate decide whether right-click item use is blocked. */
    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void kiwy$hooksInsteadOfUse(final CallbackInfo ci) {
        final Minecraft mc = (Minecraft) (Object) this;
        // Without a player this is false, so a missing player never counts as holding a grip.
        final boolean grip = mc.player != null && OdmLink.hasGripInMainHand(mc.player);
        if (UseInputGate.shouldCancelUse(ConsumablesRadialMenu.isOpen() || BeltRadialMenu.isOpen(),
                OdmClient.capturesInput(), grip)) {
            ci.cancel();
        }
    }

    /** While the gear captures input, number keys for belt slots (and slot one) become
     *  belt hotbar requests; all other hotbar keys and the offhand swap are swallowed. */
    @Inject(method = "handleKeybinds", at = @At("HEAD"))
    private void kiwy$lockHotbar(final CallbackInfo ci) {
        final Minecraft mc = (Minecraft) (Object) this;
        if (!OdmClient.capturesInput()) {
            return;
        }
        final boolean belt = mc.player != null
                && !BeltAccess.worn(mc.player).isEmpty();
        for (int slot = 0; slot < 9; slot++) {
            // Reads as (belt && slot < 7) || slot == 0: key 1 always forwards, keys 2 to 7 only
            // with a belt worn, keys 8 and 9 never.
            if (belt && slot < 7 || slot == 0) {
                // Every queued click is drained here so the vanilla keybind handling that follows
                // this HEAD hook sees none.
                while (mc.options.keyHotbarSlots[slot].consumeClick()) {
                    BeltClientApi.requestHotbarSlot(slot);
                }
            } else {
                while (mc.options.keyHotbarSlots[slot].consumeClick()) {
                }
            }
        }
        // Offhand swap clicks are drained and dropped for the same reason.
        while (mc.options.keySwapOffhand.consumeClick()) {
        }
    }
}
