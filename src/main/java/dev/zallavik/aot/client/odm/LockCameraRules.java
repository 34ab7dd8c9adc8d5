/*
 * Stateless rules for a lock-on camera. shouldCorrect gates correction on recent mouse input and a
 * pause deadline; titanStep and mobStep return one frame's yaw and pitch nudge toward the target,
 * using a dead zone and an exponential rate; and two predicates test distance to the target box.
 * Callers supply all times, angles and distances.
 */
package dev.zallavik.aot.client.odm;

/**
 * Camera correction rules for an ODM lock.
 */
public final class LockCameraRules {
    public static final double TITAN_DEAD_ZONE_DEGREES = 45;
    public static final double MOB_DEAD_ZONE_DEGREES = 8;
    public static final double TITAN_CORRECTION_RATE = 1.25;
    public static final double MOB_CORRECTION_RATE = 4;
    public static final long MOUSE_RESUME_DELAY_NANOS = 750000000L;
    public static final long ATTACK_PAUSE_NANOS = 2000000000L;
    public static final long ATTACK_PASS_WINDOW_NANOS = 1000000000L;
    public static final double ATTACK_PASS_DISTANCE_BLOCKS = 4;
    public static final double CONFIRMED_HIT_POSITION_TOLERANCE_BLOCKS = 0.75;

    public record CameraStep(double yaw, double pitch) {
    }

    private LockCameraRules() {
    }

    public static boolean shouldCorrect(long nowNanos, long lastMouseTriggerNanos, long lockPauseUntilNanos) {
        // A negative timestamp means no mouse input was recorded, otherwise correction resumes
        // 0.75 s after it.
        long resumeAfterMouse = lastMouseTriggerNanos < 0
            ? 0 : lastMouseTriggerNanos + MOUSE_RESUME_DELAY_NANOS;
        return nowNanos >= Math.max(resumeAfterMouse, lockPauseUntilNanos);
    }

    public static CameraStep titanStep(double yawDelta, double pitchDelta, double currentPitch,
                                       double dtSeconds) {
        return step(yawDelta, pitchDelta, currentPitch, dtSeconds,
            TITAN_DEAD_ZONE_DEGREES, TITAN_CORRECTION_RATE);
    }

    public static CameraStep mobStep(double yawDelta, double pitchDelta, double currentPitch,
                                     double dtSeconds) {
        return step(yawDelta, pitchDelta, currentPitch, dtSeconds,
            MOB_DEAD_ZONE_DEGREES, MOB_CORRECTION_RATE);
    }

    private static CameraStep step(double yawDelta, double pitchDelta, double currentPitch,
                                   double dtSeconds, double deadZone, double correctionRate) {
        // A yaw difference spans less view angle as pitch nears ±90, so it is scaled by
        // cos(pitch), floored at 0.05.
        double horizontalScale = Math.max(0.05, Math.abs(Math.cos(Math.toRadians(currentPitch))));
        double angularDistance = Math.hypot(yawDelta * horizontalScale, pitchDelta);
        double excess = Math.max(0, angularDistance - deadZone);
        // Inside the dead zone nothing moves; the second test also avoids a 0/0 fraction.
        if (excess == 0 || angularDistance == 0) return new CameraStep(0, 0);
        // Only the part beyond the dead zone is closed, at an exponential rate, with dt capped at
        // 0.05 s so one long frame cannot overshoot. For example, a mob lock with a 20-degree yaw
        // delta at pitch 0 and dt 0.05 gives (12/20)*(1-e^-0.2), about 0.109, so the yaw step is
        // about 2.18 degrees.
        double fraction = (excess / angularDistance)
            * (1 - Math.exp(-correctionRate * Math.clamp(dtSeconds, 0, 0.05)));
        return new CameraStep(yawDelta * fraction, pitchDelta * fraction);
    }

    public static boolean closeAttackPass(double distanceToTargetBox) {
        return distanceToTargetBox <= ATTACK_PASS_DISTANCE_BLOCKS;
    }

    public static boolean confirmedHitOnLockedTarget(double distanceToTargetBox) {
        return distanceToTargetBox <= CONFIRMED_HIT_POSITION_TOLERANCE_BLOCKS;
    }
}
