// Stand-in for the game's Camera (plain host stub).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class Camera {
    private static final float DEG = (float) (Math.PI / 180.0);

    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0f, 0.0f, 1.0f);
    private final Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f);
    private final Vector3f left = new Vector3f(1.0f, 0.0f, 0.0f);
    private int matrixPropertiesDirty;
    private float yRot;
    private float xRot;
    private float fov = 70.0f;
    private Vec3 position = Vec3.ZERO;
    private boolean initialized;
    private boolean panoramicMode;

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isPanoramicMode() {
        return panoramicMode;
    }

    public Vec3 position() {
        return position;
    }

    public Vector3fc forwardVector() {
        return forwards;
    }

    public Vector3fc upVector() {
        return up;
    }

    public float getFov() {
        return fov;
    }

    public Matrix4f getViewRotationProjectionMatrix(Matrix4f dest) {
        var window = Minecraft.getInstance().getWindow();
        float aspect = window == null ? 16.0f / 9.0f : (float) window.getWidth() / window.getHeight();
        return dest.setPerspective(fov * DEG, aspect, 0.05f, 1024.0f)
                .rotate(new Quaternionf(rotation).conjugate());
    }

    public void alignWithEntity(float partialTicks) {
        Entity entity = Minecraft.getInstance().getCameraEntity();
        if (entity == null) return;
        // Takes the eye position at the current tick and ignores partialTicks, where the game
        // interpolates between the entity's previous and present positions.
        position = entity.getEyePosition();
        CameraType type = Minecraft.getInstance().options.getCameraType();
        boolean front = type == CameraType.THIRD_PERSON_FRONT;
        setRotation(entity.getYRot() + (front ? 180.0f : 0.0f), front ? -entity.getXRot() : entity.getXRot());
        // Outside first person the camera stands back from the eyes, as far as the blocks behind allow.
        if (!type.isFirstPerson()) move(-getMaxZoom(4.0f), 0.0f, 0.0f);
        fov = calculateFov(partialTicks);
        initialized = true;
    }

    protected float calculateFov(float partialTicks) {
        // Always 70 degrees here; the game derives the field of view from the player's setting and
        // effects.
        return 70.0f;
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - yRot * DEG, -xRot * DEG, 0.0f);
        rotation.transform(new Vector3f(0.0f, 0.0f, -1.0f), forwards);
        rotation.transform(new Vector3f(0.0f, 1.0f, 0.0f), up);
        rotation.transform(new Vector3f(-1.0f, 0.0f, 0.0f), left);
        matrixPropertiesDirty |= 3;
    }

    protected void move(float moveForward, float moveUp, float moveRight) {
        Vector3f offset = rotation.transform(new Vector3f(moveRight, moveUp, -moveForward));
        position = position.add(offset.x, offset.y, offset.z);
    }

    /** How far the camera may stand back along its view before a block is in the way. */
    private float getMaxZoom(float desiredDistance) {
        Minecraft minecraft = Minecraft.getInstance();
        Entity entity = minecraft.getCameraEntity();
        if (minecraft.level == null || entity == null) return desiredDistance;
        Vec3 back = position.add(-forwards.x() * desiredDistance, -forwards.y() * desiredDistance, -forwards.z() * desiredDistance);
        // A single ray from the eye, where the game casts eight slightly offset rays and keeps the
        // nearest hit.
        HitResult hit = minecraft.level.clip(new ClipContext(position, back, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        return hit.getType() == HitResult.Type.MISS ? desiredDistance : (float) Math.max(0.0, hit.getLocation().distanceTo(position) - 0.1);
    }
}
