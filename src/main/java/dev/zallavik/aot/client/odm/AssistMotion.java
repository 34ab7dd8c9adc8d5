/*
 * Stateless vector helpers for tethered movement: pendulum steers and boosts velocity around an
 * anchor each tick, release adds an upward fling when letting go while rising, and cameraStep
 * computes a smoothed angle correction.
 */
package dev.zallavik.aot.client.odm;

import net.minecraft.world.phys.Vec3;

public final class AssistMotion {
    private AssistMotion() {}

    public static Vec3 pendulum(Vec3 pos, Vec3 vel, Vec3 anchor, Vec3 input) {
        Vec3 radial = pos.subtract(anchor);
        if (radial.lengthSqr() < 1.0E-6) return vel;
        Vec3 out = radial.normalize();
        Vec3 tangent = input.subtract(out.scale(input.dot(out)));
        if (tangent.lengthSqr() > 1.0E-6) vel = vel.add(tangent.normalize().scale(0.046));
        Vec3 radialVel = out.scale(vel.dot(out));
        Vec3 swing = vel.subtract(radialVel);
        // Small per-tick boost along the swing once it is already moving.
        if (swing.length() > 0.15) vel = vel.add(swing.scale(0.012));
        return cap(vel);
    }

    public static Vec3 release(Vec3 vel) {
        return vel.y > 0.12 ? cap(vel.scale(1.22).add(0, 0.18, 0)) : vel;
    }

    private static Vec3 cap(Vec3 v) { return v.length() > 1.7 ? v.normalize().scale(1.7) : v; }

    public static double cameraStep(double current, double target, double free, double dt) {
        // The difference is wrapped to [-180, 180) for the short way round: current 350 and target
        // 10 give 20, not -340.
        double delta = ((target - current) % 360.0 + 540.0) % 360.0 - 180.0;
        double excess = Math.max(0.0, Math.abs(delta) - free);
        // dt is capped at 0.05, so one long frame moves at most about a third of the excess beyond
        // the free dead zone.
        double speed = 1.0 - Math.exp(-8.0 * Math.clamp(dt, 0.0, 0.05));
        return Math.copySign(excess * speed, delta);
    }
}
