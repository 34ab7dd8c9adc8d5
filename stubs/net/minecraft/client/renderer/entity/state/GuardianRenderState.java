// Stand-in for the game's GuardianRenderState (plain host stub).
package net.minecraft.client.renderer.entity.state;

public class GuardianRenderState extends net.minecraft.client.renderer.entity.state.LivingEntityRenderState {
}
