// Stand-in for the game's RenderTypes (plain host stub).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class RenderTypes {
    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", RenderPipelines.ENTITY_CUTOUT, texture);
    }

    public static RenderType armorCutoutNoCull(Identifier texture) {
        return new RenderType("armor_cutout_no_cull", RenderPipelines.ARMOR_CUTOUT_NO_CULL, texture);
    }
}
