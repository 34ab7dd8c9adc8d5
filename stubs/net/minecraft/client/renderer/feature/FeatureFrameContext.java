// Stand-in for the game's FeatureFrameContext (plain host stub).
package net.minecraft.client.renderer.feature;

public class FeatureFrameContext {
}
