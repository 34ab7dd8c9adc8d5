// Stand-in for the game's PlayerRenderState (plain host stub).
package net.minecraft.client.renderer.state.level;

public class PlayerRenderState {
}
