// Stand-in for the game's PreparedRenderType (plain host stub).
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.List;

public record PreparedRenderType(GpuBufferSlice dynamicTransforms, List<PreparedRenderType.Texture> textures) {
    public record Texture(String name, GpuTextureView textureView, GpuSampler sampler) {
    }
}
