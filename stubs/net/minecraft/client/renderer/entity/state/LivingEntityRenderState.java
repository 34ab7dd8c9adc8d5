// Stand-in for the game's LivingEntityRenderState (plain host stub).
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float scale = 1.0F;
    public boolean isInvisibleToPlayer;
}
