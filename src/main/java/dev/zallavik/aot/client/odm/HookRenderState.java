package dev.zallavik.aot.client.odm;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * Per-frame render snapshot of a hook and its cable.
 */
public class HookRenderState extends EntityRenderState {
    /** Owner's hip attachment point minus the hook tip. */
    public float toOwnerX;
    public float toOwnerY;
    public float toOwnerZ;
    /**
     * When false, the cable fields are not written for this frame and only the tip box is drawn.
     */
    public boolean hasOwner;
    /** Cable droop in blocks; 0 when taut. */
    public float sag;
}
