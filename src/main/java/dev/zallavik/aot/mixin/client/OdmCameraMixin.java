package dev.zallavik.aot.mixin.client;

import dev.zallavik.aot.client.odm.feel.CameraFeel;
import dev.zallavik.aot.client.odm.feel.OdmCameraFeel;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Camera.class)
abstract class OdmCameraMixin {
    /**
     * Shadow names and types must match Camera's own fields or the mixin fails to apply.
     */
    @Shadow @Final private Quaternionf rotation;
    @Shadow @Final private Vector3f forwards;
    @Shadow @Final private Vector3f up;
    @Shadow @Final private Vector3f left;
    @Shadow private int matrixPropertiesDirty;
    @Shadow private float yRot;

    @Shadow protected abstract void move(float moveForward, float moveUp, float moveRight);
    /**
     * This body never runs; calls bind to Camera's own getMaxZoom.
     */
    @Shadow private float getMaxZoom(float desiredDistance) { throw new AssertionError(); }

    // Adds the feel's FOV offset, except for panoramic screenshots.
    @Inject(method = "calculateFov", at = @At("RETURN"), cancellable = true)
    private void kiwy$fov(float partialTicks, CallbackInfoReturnable<Float> cir) {
        if (OdmCameraFeel.applies() && !((Camera) (Object) this).isPanoramicMode()) {
            cir.setReturnValue(cir.getReturnValue() + (float) OdmCameraFeel.sample(partialTicks).fov());
        }
    }

    // Outside first person the camera is first offset by the feel's frame (the backward
    // distance clamped by getMaxZoom). Then the feel is stacked onto the base rotation as
    // roll(Z), pitch(X), yaw(Y), the forward/up/left basis is recomputed and the rotation
    // properties are marked dirty so derived matrices are rebuilt.
    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void kiwy$align(float partialTicks, CallbackInfo ci) {
        if (!OdmCameraFeel.applies()) return;
        if (!Minecraft.getInstance().options.getCameraType().isFirstPerson()) {
            double[] eye = OdmCameraFeel.frame(partialTicks, yRot);
            // The backward distance is eye[2], clamped by getMaxZoom; zero or negative means no
            // backward move.
            float aim = eye[2] > 0.0 ? getMaxZoom((float) eye[2]) : 0.0f;
            // move takes forward, up, right, so -aim moves back, eye[1] moves up and eye[0] moves
            // right.
            move(-aim, (float) eye[1], (float) eye[0]);
        }
        CameraFeel.Sample s = OdmCameraFeel.sample(partialTicks);
        float d = (float) (Math.PI / 180.0);
        // Angles are in degrees; each is negated before it is applied.
        rotation.rotateZ((float) -s.roll() * d).rotateX((float) -s.pitch() * d).rotateY((float) -s.yaw() * d);
        // The basis is rebuilt from the new rotation: forward from -Z, up from +Y, left from -X.
        rotation.transform(new Vector3f(0.0f, 0.0f, -1.0f), forwards);
        rotation.transform(new Vector3f(0.0f, 1.0f, 0.0f), up);
        rotation.transform(new Vector3f(-1.0f, 0.0f, 0.0f), left);
        // ORing 3 sets the two low dirty bits and keeps any others.
        matrixPropertiesDirty |= 3;
    }
}
