package dev.zallavik.aot.client.odm.feel;

import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractModifier;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

/**
 * Wraps each animated rotation axis back into [-π, π] via atan2, so an angle
 * that passes ±180 ° does not rotate the body the long way round.
 */
final class NormalizeRotation extends AbstractModifier {
	@Override
	public void get3DTransform(PlayerAnimBone bone) {
		// The parent transform is applied first, so the wrapping acts on its result.
		super.get3DTransform(bone);
		for (int axis = 0; axis < 3; axis++) {
			// Example: 190° becomes −170°, and −200° becomes 160°.
			bone.rotation.setComponent(axis, (float) Math.atan2(
					Math.sin(bone.rotation.get(axis)), Math.cos(bone.rotation.get(axis))));
		}
	}
}
