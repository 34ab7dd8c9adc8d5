// Stand-in for the player animation library's Animation (not served by any registry here).
package com.zigythebird.playeranimcore.animation;

import java.util.List;
import java.util.Map;

import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import org.joml.Vector3f;

/** One pose clip: its length in ticks and the keyframes of each bone it moves. */
public record Animation(String name, float length, boolean loop, Map<String, BoneAnimation> boneAnimations) {

    /** Keyframes of one bone; rotations in radians, times in ticks. */
    public record BoneAnimation(List<Keyframe> rotation, List<Keyframe> position, List<Keyframe> scale) {
        public void apply(PlayerAnimBone bone, float tick) {
            sample(rotation, tick, bone.rotation);
            sample(position, tick, bone.position);
            sample(scale, tick, bone.scale);
        }

        /** Linear between the two keyframes around tick; held flat before the first and after the last. */
        private static void sample(List<Keyframe> frames, float tick, Vector3f out) {
            if (frames.isEmpty()) return;
            Keyframe previous = frames.getFirst();
            if (tick <= previous.tick()) {
                out.set(previous.value());
                return;
            }
            for (Keyframe next : frames) {
                if (next.tick() >= tick) {
                    float span = next.tick() - previous.tick();
                    float t = span <= 0 ? 1.0f : (tick - previous.tick()) / span;
                    previous.value().lerp(next.value(), t, out);
                    return;
                }
                previous = next;
            }
            out.set(previous.value());
        }
    }

    public record Keyframe(float tick, Vector3f value) {
    }
}
