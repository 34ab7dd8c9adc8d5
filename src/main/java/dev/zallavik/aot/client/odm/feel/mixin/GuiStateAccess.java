/*
 * Mixin accessor that exposes the GuiRenderState held in GuiGraphicsExtractor's guiRenderState
 * field, which other code can then read.
 */
package dev.zallavik.aot.client.odm.feel.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GuiGraphicsExtractor.class)
public interface GuiStateAccess {
    @Accessor("guiRenderState")
    GuiRenderState kiwy$state();
}
