package dev.zallavik.aot.odm.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zallavik.aot.client.odm.FriendlyReactions;
import dev.zallavik.aot.client.odm.MobAnimations;
import dev.zallavik.aot.client.odm.TelegraphState;

import java.util.Map;

import net.minecraft.client.model.monster.guardian.GuardianModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Mobs with a full-body pose: the whole model is moved, scaled and rotated as one rigid unit
 * around a pivot at hip height. */
@Mixin(LivingEntityRenderer.class)
abstract class TelegraphBodyMixin {

    /**
     * Humanoid pivot height in blocks, multiplied by the render scale: at scale 1 the pivot sits
     * 0.75 above the feet.
     */
    private static final float HIP = 0.75f;

    /** Fills the frame's mob pose and friendly reaction once vanilla has filled the state. */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;"
            + "Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V", at = @At("TAIL"))
    private void kiwy$extract(LivingEntity entity, LivingEntityRenderState state, float partial, CallbackInfo ci) {
        ((TelegraphState) state).kiwy$setMobPose(MobAnimations.sample(entity.getId(), partial));
        FriendlyReactions.extract(entity, state, partial);
    }

    /** Drives the model's parts right after vanilla posed them; the guardian model does this itself. */
    @Inject(method = "submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;"
            + "Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/client/model/EntityModel;setupAnim(Lnet/minecraft/client/renderer/entity/state/EntityRenderState;)V",
            shift = At.Shift.AFTER))
    private void kiwy$rig(LivingEntityRenderState state, PoseStack poses, SubmitNodeCollector collector,
            CameraRenderState camera, CallbackInfo ci) {
        Object model = ((LivingEntityRenderer<?, ?, ?>) (Object) this).getModel();
        if (!(model instanceof GuardianModel)) MobAnimations.applyRig(model, state);
    }

    @Inject(method = "setupRotations", at = @At("TAIL"))
    private void kiwy$friendly(LivingEntityRenderState state, PoseStack poses,
            float bodyRot, float scale, CallbackInfo ci) {
        FriendlyReactions.apply(state, poses);
    }

    @Inject(method = "setupRotations", at = @At("TAIL"))
    private void kiwy$wholeBody(LivingEntityRenderState state, PoseStack poses,
            float bodyRot, float scale, CallbackInfo ci) {
        var pose = ((TelegraphState) state).kiwy$mobPose();
        // Entities without a pose render exactly as vanilla set them up.
        if (pose == null) return;
        // Humanoids use the "body" part and a fixed hip height; other mobs use "root" and half their height.
        boolean humanoid = state instanceof HumanoidRenderState;
        float[] body = pose.get(humanoid ? "body" : "root");
        if (body == null) return;
        // Other mobs pivot at half their bounding box, so a mob 1.4 tall turns around 0.7.
        float hip = humanoid ? HIP * scale : state.boundingBoxHeight * 0.5f;
        // Offset in pixels (1/16 block), optional scale, then rotation Z·Y·X around the hip pivot.
        poses.translate(body[3] / 16f * scale, body[4] / 16f * scale, body[5] / 16f * scale);
        // Scale is optional and read only when the array reaches slots 6 to 8; shorter arrays need
        // at least six entries.
        if (body.length > 8) poses.scale(body[6], body[7], body[8]);
        // Rotations sit between the shift up and the shift back down, so the model turns around
        // the hip, not the feet.
        poses.translate(0f, hip, 0f);
        poses.rotate(Axis.ZP.rotation(body[2]));
        poses.rotate(Axis.YP.rotation(body[1]));
        poses.rotate(Axis.XP.rotation(-body[0]));
        poses.translate(0f, -hip, 0f);
    }
}
