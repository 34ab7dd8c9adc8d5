// Stand-in for the game's RenderPass (plain host stub).
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public interface RenderPass {
    void setPipeline(CompiledRenderPipeline pipeline);

    void setUniform(String name, GpuBufferSlice slice);

    void setUniform(String name, GpuTextureView view, GpuSampler sampler);

    void setVertexBuffer(int slot, GpuBufferSlice slice);

    void setIndexBuffer(GpuBuffer buffer, IndexType type);

    void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance);
}
