/*
 * A GUI render state for one speed-line ray around the screen centre. It is a white triangle with
 * its tip at distance inner along angle and its base at radius, spread by plus and minus
 * halfAngle. The tip is fully transparent and the base uses alpha, so the ray fades in outward.
 */
package dev.zallavik.aot.client.odm.feel;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2fc;

record SpeedRayRenderState(
        int width, int height, double angle, double inner, double radius, double halfAngle, int alpha,
        Matrix3x2fc pose) implements GuiElementRenderState {
    @Override
    public RenderPipeline pipeline() {
        return RenderPipelines.GUI;
    }

    @Override
    public TextureSetup textureSetup() {
        return TextureSetup.noTexture();
    }

    @Override
    public ScreenRectangle bounds() {
        // The full screen rectangle, transformed by the pose.
        return new ScreenRectangle(0, 0, width, height).transformMaxBounds(pose);
    }

    @Override
    public ScreenRectangle scissorArea() {
        return null;
    }

    @Override
    public void buildVertices(VertexConsumer vertices) {
        vertex(vertices, angle, inner, 0);
        vertex(vertices, angle + halfAngle, radius, alpha);
        vertex(vertices, angle - halfAngle, radius, alpha);
        // The tip is emitted twice, so the four vertices form a triangle.
        vertex(vertices, angle, inner, 0);
    }

    private void vertex(VertexConsumer consumer, double theta, double distance, int opacity) {
        consumer.addVertexWith2DPose(
                        pose,
                        (float) (width * 0.5 + Math.cos(theta) * distance),
                        (float) (height * 0.5 + Math.sin(theta) * distance))
                .setColor((opacity << 24) | 0xFFFFFF);
    }
}
