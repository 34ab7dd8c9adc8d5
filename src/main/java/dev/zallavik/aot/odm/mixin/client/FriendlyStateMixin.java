/*
 * Adds three float fields to every LivingEntityRenderState and exposes them through FriendlyState.
 * Code can cast a render state to that interface to store flinch, flinch yaw and flee values, then
 * read them back while rendering.
 */
package dev.zallavik.aot.odm.mixin.client;

import dev.zallavik.aot.client.odm.FriendlyState;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LivingEntityRenderState.class)
abstract class FriendlyStateMixin implements FriendlyState {
    @Unique
    private float kiwy$flinch = -1.0F;
    @Unique
    private float kiwy$flinchYaw = Float.NaN;
    @Unique
    private float kiwy$flee;

    @Override
    public float kiwy$flinch() {
        return this.kiwy$flinch;
    }

    @Override
    public float kiwy$flinchYaw() {
        return this.kiwy$flinchYaw;
    }

    @Override
    public float kiwy$flee() {
        return this.kiwy$flee;
    }

    @Override
    public void kiwy$setFriendly(final float flinch, final float flinchYaw, final float flee) {
        this.kiwy$flinch = flinch;
        this.kiwy$flinchYaw = flinchYaw;
        this.kiwy$flee = flee;
    }
}
