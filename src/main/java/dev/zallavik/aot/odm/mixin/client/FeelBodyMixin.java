/*
 * Tilts the local player's rendered body by an orientation taken from PlayerPoses. It runs at the
 * tail of setupRotations, so the tilt stacks on top of the vanilla body rotations.
 */
package dev.zallavik.aot.odm.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zallavik.aot.client.odm.feel.PlayerPoses;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
abstract class FeelBodyMixin {
    @Inject(method = "setupRotations", at = @At("TAIL"))
    private void kiwy$body(final LivingEntityRenderState state, final PoseStack poses,
                           final float bodyRot, final float scale, final CallbackInfo ci) {
        final Minecraft mc = Minecraft.getInstance();
        // Only the render state whose entity id matches the local player is tilted; other avatars
        // and non-avatar entities keep their vanilla rotations.
        if (!(state instanceof AvatarRenderState avatar) || mc.player == null || avatar.id != mc.player.getId()) {
            return;
        }
        final float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // Translating up half the bounding-box height, rotating, then translating back pivots the
        // rotation around the body's middle instead of its feet.
        poses.translate(0.0, mc.player.getBbHeight() * 0.5, 0.0);
        poses.rotate(PlayerPoses.orientation(partial));
        poses.translate(0.0, -mc.player.getBbHeight() * 0.5, 0.0);
    }
}
