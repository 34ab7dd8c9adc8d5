/*
 * Adds a mob-pose map to every living entity render state and implements TelegraphState. Renderer
 * hooks can then cast the state to read or write the pose for the current frame. The map stays
 * null until it is set.
 */
package dev.zallavik.aot.odm.mixin.client;

import dev.zallavik.aot.client.odm.TelegraphState;

import java.util.Map;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Stores the mob pose on the living entity render state. */
@Mixin(LivingEntityRenderState.class)
abstract class TelegraphStateMixin implements TelegraphState {

    /**
     * A null value makes the whole-body hook skip its transforms.
     */
    @Unique
    private Map<String, float[]> kiwy$mobPose;

    @Override
    public Map<String, float[]> kiwy$mobPose() {
        return kiwy$mobPose;
    }

    @Override
    public void kiwy$setMobPose(Map<String, float[]> pose) {
        kiwy$mobPose = pose;
    }
}
