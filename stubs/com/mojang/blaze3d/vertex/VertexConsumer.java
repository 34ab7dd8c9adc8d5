// Stand-in for the game's VertexConsumer (plain host stub).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3x2fc;

/**
 * Only three calls here; the game's VertexConsumer has many more.
 */
public interface VertexConsumer {
    void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                   float normalX, float normalY, float normalZ);

    VertexConsumer addVertexWith2DPose(Matrix3x2fc pose, float x, float y);

    VertexConsumer setColor(int color);
}
