/*
 * Runs at the tail of the guardian model's own setupAnim, so vanilla has already posed the parts.
 * It then applies the mob rig, passing "head" as the part to keep, and drives the spike parts from
 * the same render state. The living renderer's rig hook skips GuardianModel, so guardians get
 * their rig only here.
 */
package dev.zallavik.aot.odm.mixin.client;

import dev.zallavik.aot.client.odm.MobAnimations;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.monster.guardian.GuardianModel;
import net.minecraft.client.renderer.entity.state.GuardianRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuardianModel.class)
abstract class TelegraphGuardianRigMixin {

    /**
     * The shadow gives direct access to the model's private spike array, which is passed on as is.
     */
    @Shadow
    @Final
    private ModelPart[] spikeParts;

    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/GuardianRenderState;)V",
            at = @At("TAIL"))
    private void kiwy$applyRig(GuardianRenderState state, CallbackInfo ci) {
        MobAnimations.applyRigKeeping(this, state, "head");
        MobAnimations.applyGuardianSpikes(state, spikeParts);
    }
}
