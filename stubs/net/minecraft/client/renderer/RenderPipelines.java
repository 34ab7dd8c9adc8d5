// Stand-in for the game's RenderPipelines (plain host stub).
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

/**
 * Only a location and one cull flag are set; the game's pipelines also define shaders and vertex
 * formats.
 */
public class RenderPipelines {
    public static final RenderPipeline GUI = RenderPipeline.builder()
            .withLocation(Identifier.fromNamespaceAndPath("minecraft", "pipeline/gui")).build();
    public static final RenderPipeline ENTITY_CUTOUT = RenderPipeline.builder()
            .withLocation(Identifier.fromNamespaceAndPath("minecraft", "pipeline/entity_cutout")).build();
    public static final RenderPipeline ARMOR_CUTOUT_NO_CULL = RenderPipeline.builder()
            .withLocation(Identifier.fromNamespaceAndPath("minecraft", "pipeline/armor_cutout_no_cull"))
            .withCull(false).build();
}
