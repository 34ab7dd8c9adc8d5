// Stand-in for the game's SubmitNodeCollection (plain host stub).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.feature.submit.BatchableSubmit;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Records what the renderers submit: custom geometry with its pose, and batchable feature submits. */
public class SubmitNodeCollection implements SubmitNodeCollector {
    public final Batch solid = new Batch();
    public final List<CustomGeometry> customGeometry = new ArrayList<>();

    /**
     * The order is ignored and every submit lands in this one collection; the game keeps a
     * separate collection for each order.
     */
    @Override
    public SubmitNodeCollector order(int order) {
        return this;
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        PoseStack.Pose last = poseStack.last();
        customGeometry.add(new CustomGeometry(
                new PoseStack.Pose(new Matrix4f(last.pose()), new Matrix3f(last.normal())), renderType, renderer));
    }

    public record CustomGeometry(PoseStack.Pose pose, RenderType renderType, CustomGeometryRenderer renderer) {
    }

    public static class Batch {
        public final List<BatchableSubmit> submits = new ArrayList<>();

        public void submit(BatchableSubmit submit) {
            submits.add(submit);
        }
    }
}
