// Stand-in for the game's PendingRenderPipeline (plain host stub).
package com.mojang.renderpearl.api.pipeline;

public interface PendingRenderPipeline {
    CompiledRenderPipeline finishCompile();
}
