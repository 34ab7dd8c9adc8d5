// Stand-in for the game's DepthStencilState (plain host stub).
package com.mojang.renderpearl.api.pipeline;

public record DepthStencilState(boolean depthTest, boolean depthWrite) {
}
