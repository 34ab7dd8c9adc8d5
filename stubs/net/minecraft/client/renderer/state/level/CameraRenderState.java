// Stand-in for the game's CameraRenderState (plain host stub).
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
