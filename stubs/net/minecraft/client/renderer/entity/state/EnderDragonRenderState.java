// Stand-in for the game's EnderDragonRenderState (plain host stub).
package net.minecraft.client.renderer.entity.state;

public class EnderDragonRenderState extends net.minecraft.client.renderer.entity.state.EntityRenderState {
    public float yRot;
}
