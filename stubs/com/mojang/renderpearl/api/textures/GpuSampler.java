// Stand-in for the game's GpuSampler (plain host stub).
package com.mojang.renderpearl.api.textures;

public interface GpuSampler {
}
