/*
 * Swaps which items the first-person hands show, after vanilla extracts the render state.
 * ReloadVisuals.renderStack may substitute each hand's stack; PairedGripVisual.offhand may then
 * substitute the off-hand stack based on the main hand. Every replaced stack has its item model
 * re-resolved for the matching first-person display context.
 */
package dev.zallavik.aot.odm.mixin.client;

import dev.zallavik.aot.client.odm.PairedGripVisual;
import dev.zallavik.aot.client.odm.feel.ReloadVisuals;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.FirstPersonHandsAndItems;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FirstPersonHandsAndItems.class)
abstract class ReloadItemStateMixin {
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void kiwy$reloadItems(final LocalPlayer player, final float partialTicks,
                                  final FirstPersonHandsAndItemsRenderState state, final CallbackInfo ci) {
        final ItemModelResolver resolver = Minecraft.getInstance().getItemModelResolver();
        final ItemStack main = ReloadVisuals.renderStack(
                InteractionHand.MAIN_HAND, state.mainHandItem, partialTicks);
        final ItemStack off = ReloadVisuals.renderStack(
                InteractionHand.OFF_HAND, state.offHandItem, partialTicks);
        // The main hand uses the right-hand context for a right-handed player and the left-hand
        // one otherwise; the off hand always takes the opposite side.
        final boolean right = player.getMainArm() == HumanoidArm.RIGHT;
        // This is a reference comparison. A substitute counts only when a different ItemStack
        // object comes back, so resolving is skipped for the same instance.
        if (main != state.mainHandItem) {
            state.mainHandItem = main;
            resolver.updateForLiving(state.mainHandRenderState, main,
                    right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, player);
        }
        if (off != state.offHandItem) {
            state.offHandItem = off;
            resolver.updateForLiving(state.offHandRenderState, off,
                    right ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, player);
        }
        // This runs after the reload substitutions, so the pairing sees the already swapped
        // stacks.
        final ItemStack paired = PairedGripVisual.offhand(state.mainHandItem,
                state.offHandItem);
        if (paired != state.offHandItem) {
            state.offHandItem = paired;
            resolver.updateForLiving(state.offHandRenderState, paired,
                    right ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, player);
            // If vanilla chose to draw only the main hand, switching to both hands makes the
            // paired off-hand item appear. Other selections are kept.
            if (state.handRenderSelection
                    == FirstPersonHandsAndItemsRenderState.HandRenderSelection.RENDER_MAIN_HAND_ONLY) {
                state.handRenderSelection =
                        FirstPersonHandsAndItemsRenderState.HandRenderSelection.RENDER_BOTH_HANDS;
            }
        }
        // While gas is visible, both hands are forced to render, overriding any selection set
        // above.
        if (ReloadVisuals.gasVisible(partialTicks)) {
            state.handRenderSelection = FirstPersonHandsAndItemsRenderState.HandRenderSelection.RENDER_BOTH_HANDS;
        }
    }
}
