/*
 * Computes, once per tick, a body tilt quaternion for a player on a rope; sample interpolates the
 * last two results for rendering. tick first saves the previous value and then chooses one case: a
 * snap to the nearest 90° yaw on a wall, a lean toward the anchor that follows head yaw, a damped
 * spin after letting go in the air, or no tilt. Landing, or catching a new anchor, starts a
 * smoothstep blend from the orientation held at that moment.
 */
package dev.zallavik.aot.client.odm.feel;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class RopeOrientation {
    private Quaternionf previous = new Quaternionf(), current = new Quaternionf(), recovery = new Quaternionf();
    private Vec3 direction = new Vec3(0, 1, 0);
    private Vec3 lastAnchor;
    private double weight, orbitWeight, spin;
    private int recoveryTick, recoveryLength;
    private boolean anchored, grounded;
    private float followedYaw;
    private final Vector3f spinAxis = new Vector3f(1, 0, 0);

    public void reset() {
        previous.identity();
        current.identity();
        recovery.identity();
        spin = orbitWeight = weight = 0;
        grounded = anchored = false;
        followedYaw = 0;
        lastAnchor = null;
        recoveryLength = 0;
    }

    public void tick(LocalPlayer p, Vec3 anchor, boolean orbit, boolean wall, boolean equipped) {
        previous.set(current);
        // reset also sets previous to identity, so unequipping or riding snaps the tilt off with
        // no blend.
        if (!equipped || p.isPassenger()) {
            reset();
            return;
        }
        boolean active = anchor != null && !p.onGround() && !wall;
        // On the tick a rope is let go in midair, the angular velocity about the last anchor is r
        // × v / |r|². It is rotated by the player's yaw, and vertical speed is added on x.
        if (anchored && anchor == null && !p.onGround() && lastAnchor != null) {
            var radius = p.position().add(0, p.getBbHeight() * 0.5, 0).subtract(lastAnchor);
            var angular = radius.cross(p.getDeltaMovement()).scale(1.0 / Math.max(radius.lengthSqr(), 1.0e-6))
                    .yRot((float) Math.toRadians(p.getYRot()))
                    .add(p.getDeltaMovement().y * FeelTuning.RELEASE_VERTICAL_RAD, 0, 0);
            // Radius 1 and no vertical term leave only the threshold and clamp. spin is a length,
            // so it is never negative and a zero means no spin.
            spin = RopeMath.release(angular.length(), 1, 0);
            if (spin > 0) spinAxis.set((float) angular.x, (float) angular.y, (float) angular.z).normalize();
        }
        // Triggers on the tick of landing or on the first tick of a new anchor.
        if (p.onGround() && !grounded || anchor != null && !anchored) {
            recovery.set(current);
            recoveryTick = 0;
            recoveryLength = p.onGround() ? FeelTuning.RELEASE_LAND_TICKS : FeelTuning.RELEASE_ANCHOR_TICKS;
            spin = 0;
        }
        // Each tick closes the fraction ROPE_WEIGHT of the gap to 1 while active, or to 0
        // otherwise.
        weight += ((active ? 1 : 0) - weight) * FeelTuning.ROPE_WEIGHT;
        orbitWeight += ((orbit ? 1 : 0) - orbitWeight) * FeelTuning.ORBIT_BLEND;
        if (wall && anchor != null) {
            var normal = anchor.subtract(p.position());
            double wallYaw = Math.toDegrees(Math.atan2(-normal.x, normal.z));
            // Example: a wall yaw of 130° gives 130/90 = 1.44, which rounds to 1, so the snap is
            // 90°.
            double snap = Math.round(wallYaw / 90) * 90;
            current.identity().rotateY((float) Math.toRadians(snap - p.getYRot()));
        } else if (active) {
            var target = anchor.subtract(p.position().add(0, p.getBbHeight() * 0.5, 0)).normalize();
            direction = direction.add(target.subtract(direction).scale(FeelTuning.ROPE_DIRECTION)).normalize();
            double angle = RopeMath.angle(direction.y, orbitWeight) * weight;
            var local = direction.yRot((float) Math.toRadians(p.getYRot()));
            // The axis is horizontal and perpendicular to the rope direction in player space, so
            // the rotation tilts the body toward the anchor.
            var axis = new Vector3f((float) local.z, 0, (float) -local.x);
            current.identity();
            if (axis.lengthSquared() > 1e-8) current.rotateAxis((float) angle, axis.normalize());
            // atan2 of sin and cos wraps the gap into -π..π; followedYaw closes a quarter of it
            // each tick.
            float yawDifference = (float) Math.atan2(
                    Math.sin(Math.toRadians(p.getYHeadRot() - p.getYRot()) - followedYaw),
                    Math.cos(Math.toRadians(p.getYHeadRot() - p.getYRot()) - followedYaw));
            followedYaw += yawDifference * 0.25f;
            current.rotateY(followedYaw * (float) weight);
        } else if (spin != 0 && !p.onGround()) {
            current.rotateAxis((float) spin, spinAxis);
            spin *= FeelTuning.RELEASE_DAMPING;
        } else current.identity();
        if (recoveryLength > 0) {
            var target = new Quaternionf(current);
            // Example: with a length of 4, the blend runs smoothstep of 0.25, 0.5, 0.75 and 1 over
            // four ticks, then ends.
            current.set(recovery).slerp(target, (float) PoseMachine.smoothstep(++recoveryTick / (double) recoveryLength));
            if (recoveryTick >= recoveryLength) recoveryLength = 0;
        }
        // Saved for the edge checks on the next tick.
        anchored = anchor != null;
        grounded = p.onGround();
        lastAnchor = anchor;
    }

    public Quaternionf sample(float partial) {
        return new Quaternionf(previous).slerp(current, partial);
    }
}
