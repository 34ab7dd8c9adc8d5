package dev.zallavik.aot.odm;

import net.minecraft.world.phys.Vec3;

/**
 * Hook physics as pure functions without world state.
 *
 * <p>The rope constraint removes only the velocity component that would carry the body away from the
 * anchor; the sideways component stays, so the player swings like a pendulum.
 */
public final class OdmPhysics {
    /** Maximum wall pull speed in blocks per tick. */
    public static final double WALL_PULL = 1.1;
    /** Distance to the anchor below which the wall pull stays at its minimum speed. */
    public static final double WALL_STICK_DISTANCE = 1.4;

    private OdmPhysics() {
    }

    /**
     * Limits the velocity so the body stays on the rope.
     *
     * @param hip hip position
     * @param anchor anchor
     * @param velocity velocity in blocks per tick
     * @param ropeLength maximum rope length
     * @return the corrected velocity: if the next step would exceed the rope length, the outward
     * component is removed, and beyond the rope length the body is pulled back a little
     */
    public static Vec3 constrain(Vec3 hip, Vec3 anchor, Vec3 velocity, double ropeLength) {
        Vec3 offset = hip.subtract(anchor);
        double distance = offset.length();
        // At the anchor the outward direction is undefined, so the velocity is returned unchanged
        // and no division by zero happens.
        if (distance < 1.0E-6) {
            return velocity;
        }
        Vec3 outward = offset.scale(1.0 / distance);
        Vec3 v = velocity;

        double excess = distance - ropeLength;
        // This test uses the position predicted after this tick's velocity. The pull-back below
        // uses the current distance, and both can apply in the same tick.
        if (hip.add(v).distanceToSqr(anchor) > ropeLength * ropeLength) {
            // Only the component leaving the rope is removed; the swing stays.
            double radial = v.dot(outward);
            if (radial > 0) {
                // Inward motion is never removed.
                v = v.subtract(outward.scale(radial));
            }
        }
        // Past the rope length, pull back by half the overshoot, capped per tick.
        if (excess > 0) {
            // The pull-back is at most 0.25 blocks per tick: an overshoot of 0.2 pulls back 0.1,
            // and one of 2.0 pulls back 0.25.
            v = v.subtract(outward.scale(0.5 * Math.min(excess, 0.5)));
        }
        return v;
    }

    /** Velocity toward a wall anchor, slowing as the player gets close to it. */
    public static Vec3 wallPull(Vec3 hip, Vec3 anchor) {
        Vec3 to = anchor.subtract(hip);
        double distance = to.length();
        if (distance < 1.0E-6) {
            return Vec3.ZERO;
        }
        // Speed is the distance minus 1.2, kept between 0.2 and 1.1. At 10 blocks it is 1.1, at 2
        // blocks 0.8, and within 1.4 blocks 0.2.
        double speed = Math.min(WALL_PULL, Math.max(0.2, distance - WALL_STICK_DISTANCE + 0.2));
        // Scaling by speed / distance gives a vector of length speed pointing toward the anchor.
        return to.scale(speed / distance);
    }

    /**
     * The dash direction from the view, with the upward pitch clamped.
     */
    public static Vec3 dashDirection(float pitch, float yaw) {
        // Negative pitch looks up, so only upward angles are limited: -60 becomes -25, and any
        // downward pitch passes through unchanged.
        float clamped = Math.max(pitch, -OdmRules.DASH_MAX_PITCH_UP);
        return Vec3.directionFromRotation(clamped, yaw);
    }
}
