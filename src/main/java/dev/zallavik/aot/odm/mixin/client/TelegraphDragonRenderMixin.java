/*
 * Carries a pose from each dragon to the model in two steps of the render path. At the end of
 * state extraction it samples MobAnimations for the dragon's id and partial tick and stores the
 * result on the render state, which must implement TelegraphState. Later, in submit, just after
 * vanilla's setupAnim, that stored pose is applied to the model's root. Extraction must run first
 * for the state to hold a pose, and applying after setupAnim means vanilla's posing does not
 * replace it.
 */
package dev.zallavik.aot.odm.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zallavik.aot.client.odm.MobAnimations;
import dev.zallavik.aot.client.odm.TelegraphState;

import net.minecraft.client.model.monster.dragon.EnderDragonModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EnderDragonRenderer;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The dragon's pose goes into its own state slot and onto its model right after vanilla posed it. */
@Mixin(EnderDragonRenderer.class)
abstract class TelegraphDragonRenderMixin {

    /**
     * Shadowed so the pose can reach the renderer's single dragon model, which every dragon drawn
     * by this renderer shares.
     */
    @Shadow @Final private EnderDragonModel model;

    /**
     * Sampling happens here because only extraction has the dragon itself; submit sees just the
     * state.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/boss/enderdragon/EnderDragon;"
            + "Lnet/minecraft/client/renderer/entity/state/EnderDragonRenderState;F)V", at = @At("TAIL"))
    private void kiwy$extract(EnderDragon dragon, EnderDragonRenderState state, float partial, CallbackInfo ci) {
        ((TelegraphState) state).kiwy$setMobPose(MobAnimations.sample(dragon.getId(), partial));
    }

    @Inject(method = "submit(Lnet/minecraft/client/renderer/entity/state/EnderDragonRenderState;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;"
            + "Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/client/model/monster/dragon/EnderDragonModel;"
            + "setupAnim(Lnet/minecraft/client/renderer/entity/state/EnderDragonRenderState;)V", shift = At.Shift.AFTER))
    private void kiwy$pose(EnderDragonRenderState state, PoseStack poses, SubmitNodeCollector collector,
            CameraRenderState camera, CallbackInfo ci) {
        // Since the model is shared, each submit re-applies the pose read from its own state, so
        // one dragon's pose never leaks into another's.
        MobAnimations.applyDragon(((TelegraphState) state).kiwy$mobPose(), model.root());
    }
}
