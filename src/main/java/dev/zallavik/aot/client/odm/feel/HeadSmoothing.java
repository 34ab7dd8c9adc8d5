/*
 * Eases the head bone toward its animated pose for a short window after begin(), using a
 * frame-time exponential follow; outside that window it records the live pose so smoothing
 * restarts from where the head is.
 */
package dev.zallavik.aot.client.odm.feel;

import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractModifier;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import org.joml.Vector3f;

/** Smooths the head bone for HEAD_WINDOW seconds after begin(). */
final class HeadSmoothing extends AbstractModifier {
	private final Vector3f position = new Vector3f();
	private final Vector3f rotation = new Vector3f();
	private long previous = System.nanoTime();
	private double elapsed;
	private boolean initialized;

	void begin() { elapsed = 0; previous = System.nanoTime(); }
	@Override
	public void get3DTransform(PlayerAnimBone bone) {
		super.get3DTransform(bone);
		if (!bone.name.equals("head")) return;
		long now = System.nanoTime();
		// Frame time is clamped to 0 to MAX_RENDER_DELTA (0.10 s), so a long stall cannot snap the
		// head in one step.
		double dt = Math.clamp((now - previous) * 1.0e-9, 0, FeelTuning.MAX_RENDER_DELTA);
		previous = now;
		elapsed += dt;
		if (!initialized || elapsed > FeelTuning.HEAD_WINDOW) {
			position.set(bone.position); rotation.set(bone.rotation); initialized = true;
			return;
		}
		// Frame-rate independent exponential follow; rotations take the shortest angular path.
		float alpha = (float) RopeMath.response(dt, FeelTuning.HEAD_TAU);
		position.lerp(bone.position, alpha);
		for (int axis = 0; axis < 3; axis++) {
			// atan2 of sin and cos wraps the difference into [-π, π]; from 3.0 to -3.0 rad it
			// gives about +0.28, not -6.0.
			float delta = (float) Math.atan2(Math.sin(bone.rotation.get(axis) - rotation.get(axis)),
					Math.cos(bone.rotation.get(axis) - rotation.get(axis)));
			rotation.setComponent(axis, rotation.get(axis) + delta * alpha);
		}
		bone.position.set(position);
		bone.rotation.set(rotation);
	}
}
