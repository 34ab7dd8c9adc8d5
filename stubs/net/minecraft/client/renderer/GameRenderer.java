// Stand-in for the game's GameRenderer (plain host stub).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera mainCamera() {
        return mainCamera;
    }

    public Vec3 projectPointToScreen(Vec3 point) {
        Vec3 relative = point.subtract(mainCamera.position());
        Vector4f clip = mainCamera.getViewRotationProjectionMatrix(new Matrix4f())
                .transform(new Vector4f((float) relative.x, (float) relative.y, (float) relative.z, 1.0f));
        return new Vec3(clip.x / clip.w, clip.y / clip.w, clip.z / clip.w);
    }
}
