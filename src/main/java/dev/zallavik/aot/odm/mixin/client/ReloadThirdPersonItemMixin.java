/*
 * Substitutes the items avatars hold in third person, after vanilla fills ArmedEntityRenderState.
 * ThirdPersonReloads.renderStack may swap each hand's stack; PairedGripVisual.offhand may then
 * swap the off-hand stack based on the main hand. Each swapped stack is re-resolved with the
 * third-person context for its side.
 */
package dev.zallavik.aot.odm.mixin.client;

import dev.zallavik.aot.client.odm.PairedGripVisual;
import dev.zallavik.aot.client.odm.feel.ThirdPersonReloads;

import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ArmedEntityRenderState.class)
abstract class ReloadThirdPersonItemMixin {
    @Inject(method = "extractArmedEntityRenderState", at = @At("TAIL"))
    private static void kiwy$reload(final LivingEntity entity, final ArmedEntityRenderState state,
                                    final ItemModelResolver resolver, final float delta, final CallbackInfo ci) {
        // Only avatars are changed; other armed entities keep their vanilla stacks.
        if (!(entity instanceof Avatar player)) {
            return;
        }
        // The boolean picks the side: true for the right hand, false for the left. A replacement
        // is detected by reference, not by item equality.
        final ItemStack right = ThirdPersonReloads.renderStack(
                player, true, state.rightHandItemStack, delta);
        final ItemStack left = ThirdPersonReloads.renderStack(
                player, false, state.leftHandItemStack, delta);
        if (right != state.rightHandItemStack) {
            state.rightHandItemStack = right;
            resolver.updateForLiving(state.rightHandItemState, right,
                    ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, entity);
        }
        if (left != state.leftHandItemStack) {
            state.leftHandItemStack = left;
            resolver.updateForLiving(state.leftHandItemState, left,
                    ItemDisplayContext.THIRD_PERSON_LEFT_HAND, entity);
        }
        // The state is stored by screen side, so main and off hand are mapped through the main
        // arm. For example, a left-handed avatar's main hand is the left stack and its off hand is
        // the right stack.
        final boolean mainRight = entity.getMainArm() == HumanoidArm.RIGHT;
        final ItemStack main = mainRight
                ? state.rightHandItemStack : state.leftHandItemStack;
        final ItemStack off = mainRight
                ? state.leftHandItemStack : state.rightHandItemStack;
        final ItemStack paired = PairedGripVisual.offhand(main, off);
        // The paired stack is written to whichever side holds the off hand, with that side's
        // display context.
        if (paired != off) {
            if (mainRight) {
                state.leftHandItemStack = paired;
                resolver.updateForLiving(state.leftHandItemState, paired,
                        ItemDisplayContext.THIRD_PERSON_LEFT_HAND, entity);
            } else {
                state.rightHandItemStack = paired;
                resolver.updateForLiving(state.rightHandItemState, paired,
                        ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, entity);
            }
        }
    }
}
