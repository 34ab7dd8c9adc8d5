// Stand-in for the game's AvatarRenderState (plain host stub).
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
    public int id;
}
