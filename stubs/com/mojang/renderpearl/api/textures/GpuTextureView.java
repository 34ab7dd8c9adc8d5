// Stand-in for the game's GpuTextureView (plain host stub).
package com.mojang.renderpearl.api.textures;

public interface GpuTextureView {
}
