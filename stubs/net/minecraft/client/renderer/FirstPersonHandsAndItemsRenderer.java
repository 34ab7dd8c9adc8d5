// Stand-in for the game's FirstPersonHandsAndItemsRenderer (plain host stub).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class FirstPersonHandsAndItemsRenderer {
    /** What was drawn: one line per hand, its item and where the arm transform and the steps after it put it. */
    public final List<String> drawn = new ArrayList<>();

    /** Places one hand's item in front of the camera and records it with its pose. */
    public void submitArmWithItem(PlayerRenderState player, FirstPersonHandsAndItemsRenderState hands,
                                  float partialTick, float pitch, InteractionHand hand, float swingProgress,
                                  ItemStack stack, float equipProgress, PoseStack poseStack,
                                  SubmitNodeCollector collector, int light) {
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? HumanoidArm.RIGHT : HumanoidArm.LEFT;
        poseStack.pushPose();
        applyItemArmTransform(poseStack, arm, equipProgress);
        renderItem(hand, stack, equipProgress, poseStack);
        poseStack.popPose();
    }

    private void renderItem(InteractionHand hand, ItemStack stack, float equipProgress, PoseStack poseStack) {
        Matrix4f pose = poseStack.last().pose();
        Vector3f at = pose.getTranslation(new Vector3f());
        Vector3f angles = pose.getEulerAnglesXYZ(new Vector3f());
        drawn.add(String.format(Locale.ROOT, "%s %s equip %.2f at %.2f,%.2f,%.2f rot %.1f,%.1f,%.1f", hand, stack.getItem(),
                equipProgress, at.x, at.y, at.z, Math.toDegrees(angles.x), Math.toDegrees(angles.y), Math.toDegrees(angles.z)));
    }

    private void applyItemArmTransform(PoseStack poseStack, HumanoidArm arm, float equipProgress) {
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        poseStack.translate(side * 0.5F, -0.5F - equipProgress * 0.6F, -0.7F);
    }
}
