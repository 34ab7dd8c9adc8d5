/*
 * Forces FirstPersonHandsAndItems.shouldInstantlyReplaceVisibleItem to return true when the
 * visible and next items are both grips, so switching between grips swaps the first-person item at
 * once. Any other pair falls through to the vanilla decision.
 */
package dev.zallavik.aot.mixin.client;

import dev.zallavik.aot.ModItems;

import net.minecraft.client.player.FirstPersonHandsAndItems;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FirstPersonHandsAndItems.class)
abstract class OdmHeldItemMixin {
    @Inject(method = "shouldInstantlyReplaceVisibleItem",
            at = @At("HEAD"), cancellable = true)
    private void kiwy$sameGrip(ItemStack visible, ItemStack next, LocalPlayer player,
            CallbackInfoReturnable<Boolean> cir) {
        // Both stacks must be grips; a grip paired with any other item is left to vanilla.
        if (visible.is(ModItems.GRIP) && next.is(ModItems.GRIP)) cir.setReturnValue(true);
    }
}
