// Stand-in for the game's RenderType (plain host stub).
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.List;

import net.minecraft.resources.Identifier;

public class RenderType {
    private final String name;
    private final RenderPipeline pipeline;
    private final Identifier texture;

    public RenderType(String name, RenderPipeline pipeline, Identifier texture) {
        this.name = name;
        this.pipeline = pipeline;
        this.texture = texture;
    }

    public RenderPipeline pipeline() {
        return pipeline;
    }

    public PreparedRenderType prepare() {
        return new PreparedRenderType(null, List.of());
    }

    @Override
    public String toString() {
        return name + "[" + texture + "]";
    }
}
