// Stand-in for the game's CompiledRenderPipeline (plain host stub).
package com.mojang.renderpearl.api.pipeline;

public interface CompiledRenderPipeline extends AutoCloseable {
    @Override
    void close();
}
