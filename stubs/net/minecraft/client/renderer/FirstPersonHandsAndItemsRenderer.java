// Stand-in for the game's FirstPersonHandsAndItemsRenderer (plain host stub).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class FirstPersonHandsAndItemsRenderer {
    /** Places one hand's item in front of the camera; the item itself is not drawn here. */
    public void submitArmWithItem(PlayerRenderState player, FirstPersonHandsAndItemsRenderState hands,
                                  float partialTick, float pitch, InteractionHand hand, float swingProgress,
                                  ItemStack stack, float equipProgress, PoseStack poseStack,
                                  SubmitNodeCollector collector, int light) {
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? HumanoidArm.RIGHT : HumanoidArm.LEFT;
        poseStack.pushPose();
        applyItemArmTransform(poseStack, arm, equipProgress);
        poseStack.popPose();
    }

    private void applyItemArmTransform(PoseStack poseStack, HumanoidArm arm, float equipProgress) {
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        poseStack.translate(side * 0.5F, -0.5F - equipProgress * 0.6F, -0.7F);
    }
}
