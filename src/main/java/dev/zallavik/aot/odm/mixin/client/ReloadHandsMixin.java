/*
 * Animates the first-person arm right after applyItemArmTransform in submitArmWithItem. While the
 * player is using a gas canister in this hand, it builds a procedural raise-and-shake from the use
 * ticks. Otherwise, hands holding the grip, and the main hand while ReloadVisuals reports gas
 * visible, take a translation and rotation pose from ReloadVisuals.pose.
 */
package dev.zallavik.aot.odm.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zallavik.aot.GasCanisterItem;
import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.client.odm.feel.ReloadMotion;
import dev.zallavik.aot.client.odm.feel.ReloadVisuals;

import net.minecraft.client.Minecraft;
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
abstract class ReloadHandsMixin {
    @Inject(method = "submitArmWithItem",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/FirstPersonHandsAndItemsRenderer;"
                            + "applyItemArmTransform(Lcom/mojang/blaze3d/vertex/PoseStack;"
                            + "Lnet/minecraft/world/entity/HumanoidArm;F)V",
                    shift = At.Shift.AFTER))
    private void kiwy$reload(final PlayerRenderState player, final FirstPersonHandsAndItemsRenderState hands,
                             final float deltaPartialTick, final float pitch, final InteractionHand hand,
                             final float swingProgress, final ItemStack stack, final float equipProgress,
                             final PoseStack poses, final SubmitNodeCollector collector, final int light,
                             final CallbackInfo ci) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && stack.getItem() instanceof GasCanisterItem
                && mc.player.isUsingItem() && mc.player.getUsedItemHand() == hand) {
            // w is ReloadMotion.smooth of t / 5, and every offset below is scaled by it. For
            // example, t = 2.5 passes 0.5.
            final float t = mc.player.getTicksUsingItem(deltaPartialTick);
            final float w = (float) ReloadMotion.smooth(t / 5.0F);
            // sign is 1 when this hand is drawn on the right and -1 otherwise. It mirrors the
            // sideways offset and the roll.
            final int sign = (hand == InteractionHand.MAIN_HAND)
                    == (mc.player.getMainArm() == HumanoidArm.RIGHT) ? 1 : -1;
            // Two sines at different rates, 2.3 and 3.1, give an irregular wobble that vanishes
            // when w is zero.
            final float shake = (float) Math.sin(t * 2.3) * w;
            poses.translate(-0.1F * sign * w, (-0.1F + 0.006F * shake) * w, -0.2F * w);
            poses.rotate(Axis.XP.rotationDegrees(-150.0F * w + 2.0F * shake));
            poses.rotate(Axis.ZP.rotationDegrees(
                    sign * (12.0F * w + 1.5F * (float) Math.sin(t * 3.1) * w)));
            // Returning here keeps the ReloadVisuals pose from stacking on the canister animation.
            return;
        }
        // Past this point, a hand is posed only if it holds the grip, or if it is the main hand
        // while gas is visible.
        if (mc.player == null || (!stack.is(ModItems.GRIP)
                && !(hand == InteractionHand.MAIN_HAND && ReloadVisuals.gasVisible(deltaPartialTick)))) {
            return;
        }
        final ReloadMotion.Pose p = ReloadVisuals.pose(hand, deltaPartialTick);
        poses.translate(p.x(), p.y(), p.z());
        poses.rotate(Axis.XP.rotationDegrees((float) p.pitch()));
        poses.rotate(Axis.YP.rotationDegrees((float) p.yaw()));
        poses.rotate(Axis.ZP.rotationDegrees((float) p.roll()));
    }
}
