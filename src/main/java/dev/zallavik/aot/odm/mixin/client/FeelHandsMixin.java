/*
 * Rotates the first-person arm holding the grip item by per-hand angles from PlayerPoses.hand. The
 * hook runs right after vanilla calls applyItemArmTransform in submitArmWithItem, so these
 * rotations act in the frame that call set up.
 */
package dev.zallavik.aot.odm.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.client.odm.feel.PlayerPoses;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FirstPersonHandsAndItemsRenderer.class)
abstract class FeelHandsMixin {
    @Inject(method = "submitArmWithItem",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/FirstPersonHandsAndItemsRenderer;"
                            + "applyItemArmTransform(Lcom/mojang/blaze3d/vertex/PoseStack;"
                            + "Lnet/minecraft/world/entity/HumanoidArm;F)V",
                    shift = At.Shift.AFTER))
    private void kiwy$hands(final PlayerRenderState player, final FirstPersonHandsAndItemsRenderState hands,
                            final float partial, final float pitch, final InteractionHand hand, final float swing,
                            final ItemStack stack, final float equip, final PoseStack poses,
                            final SubmitNodeCollector collector, final int light, final CallbackInfo ci) {
        // Hands holding anything other than ModItems.GRIP are left untouched.
        if (!stack.is(ModItems.GRIP)) {
            return;
        }
        final LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) {
            return;
        }
        // Works out which side of the screen this hand is drawn on. For example, a left main arm
        // with OFF_HAND gives false == false, so right is true.
        final boolean right = (p.getMainArm() == HumanoidArm.RIGHT) == (hand == InteractionHand.MAIN_HAND);
        // Index 1 selects the right hand and 0 the left. The array is read as X, Y and Z degrees
        // and applied in that order, and swapping the order changes the final pose.
        final double[] a = PlayerPoses.hand(right ? 1 : 0, partial);
        poses.rotate(Axis.XP.rotationDegrees((float) a[0]));
        poses.rotate(Axis.YP.rotationDegrees((float) a[1]));
        poses.rotate(Axis.ZP.rotationDegrees((float) a[2]));
    }
}
