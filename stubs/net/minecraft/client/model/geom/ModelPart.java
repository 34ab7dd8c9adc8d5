// Stand-in for the game's ModelPart (plain host stub).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.joml.Quaternionf;

public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    private final PartPose initialPose;
    private final Map<String, ModelPart> children;

    public ModelPart(PartPose initialPose, Map<String, ModelPart> children) {
        this.initialPose = initialPose;
        this.children = children;
        resetPose();
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    /** Puts this part and its children back at their initial pose. */
    public void resetPose() {
        x = initialPose.x();
        y = initialPose.y();
        z = initialPose.z();
        xRot = initialPose.xRot();
        yRot = initialPose.yRot();
        zRot = initialPose.zRot();
        xScale = initialPose.xScale();
        yScale = initialPose.yScale();
        zScale = initialPose.zScale();
        children.values().forEach(ModelPart::resetPose);
    }

    /** Finds any descendant by name (this part itself is not named). */
    public Function<String, ModelPart> createPartLookup() {
        Map<String, ModelPart> byName = new HashMap<>();
        collect(byName);
        return byName::get;
    }

    private void collect(Map<String, ModelPart> byName) {
        children.forEach((name, child) -> {
            byName.putIfAbsent(name, child);
            child.collect(byName);
        });
    }

    /** Moves the pose stack to this part's pivot (in 1/16 block units), then rotates and scales. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.rotate(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }
}
