// Stand-in for the game's PoseStack (plain host stub).
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void pushPose() {
        Pose top = last();
        poses.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    public void popPose() {
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        Pose top = last();
        top.pose.scale(x, y, z);
        // A zero factor skips the normal update here, while the game's PoseStack divides normals
        // by unequal factors, zero too.
        if (x == 0.0F || y == 0.0F || z == 0.0F) {
            return;
        }
        // Normals take the inverse scale, brought back to unit size by the mean magnitude.
        float mean = (float) Math.cbrt(Math.abs(1.0F / (x * y * z)));
        // The game skips this mean: scale(2, 2, 1) gives normals 0.5, 0.5, 1 there, about 0.79,
        // 0.79, 1.59 here.
        top.normal.scale(1.0F / (x * mean), 1.0F / (y * mean), 1.0F / (z * mean));
    }

    public void rotate(Quaternionfc rotation) {
        Pose top = last();
        top.pose.rotate(rotation);
        top.normal.rotate(rotation);
    }

    public void rotateDegrees(Axis axis, float degrees) {
        rotate(axis.rotationDegrees(degrees));
    }

    public void mulPose(Matrix4fc matrix) {
        Pose top = last();
        top.pose.mul(matrix);
        top.normal.mul(new Matrix3f().set(matrix).normal());
    }

    public static class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        public Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }
    }
}
