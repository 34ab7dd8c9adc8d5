/*
 * Gives the ender dragon's render state its own mob-pose slot through the TelegraphState getter
 * and setter pair. The getter returns null until a map has been stored.
 */
package dev.zallavik.aot.odm.mixin.client;

import dev.zallavik.aot.client.odm.TelegraphState;

import java.util.Map;

import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(EnderDragonRenderState.class)
abstract class TelegraphDragonStateMixin implements TelegraphState {

    /**
     * Holds the map of part name to float array from the last setter call, or null.
     */
    @Unique private Map<String, float[]> kiwy$mobPose;

    @Override
    public Map<String, float[]> kiwy$mobPose() {
        return kiwy$mobPose;
    }

    @Override
    public void kiwy$setMobPose(Map<String, float[]> pose) {
        kiwy$mobPose = pose;
    }
}
