/*
 * Pure maths for rope feel. angle turns the vertical part of the rope direction into a tilt angle,
 * blended toward the orbit tuning by orbitWeight. release turns swing speed into a spin rate that
 * is thresholded and clamped. response gives an exponential smoothing factor from a frame delta.
 */
package dev.zallavik.aot.client.odm.feel;

public final class RopeMath {
    private RopeMath() {
    }

    public static double angle(double vertical, double orbitWeight) {
        // below rises from 0 toward 1 as vertical falls under ROPE_VERTICAL_BAND across a band 0.4
        // wide, raising both fraction and limit.
        double below = PoseMachine.smoothstep((FeelTuning.ROPE_VERTICAL_BAND - vertical) / 0.4);
        double fraction = (FeelTuning.ROPE_FRACTION + 0.25 * below) + ((FeelTuning.ORBIT_FRACTION - (FeelTuning.ROPE_FRACTION + 0.25 * below)) * orbitWeight);
        double limit = (FeelTuning.ROPE_LIMIT + 110.0 * below) + ((FeelTuning.ORBIT_LIMIT - (FeelTuning.ROPE_LIMIT + 110.0 * below)) * orbitWeight);
        // The angle from straight up, scaled by fraction and capped at limit degrees.
        return Math.min(Math.toRadians(limit), Math.acos(Math.clamp(vertical, -1.0, 1.0)) * fraction);
    }

    public static double release(double tangentialSpeed, double radius, double verticalSpeed) {
        // The tiny radius floor keeps a zero radius from dividing by zero.
        double angular = tangentialSpeed / Math.max(radius, 1.0e-6) + verticalSpeed * FeelTuning.RELEASE_VERTICAL_RAD;
        return Math.abs(angular) < FeelTuning.RELEASE_MIN_RAD ? 0.0 : Math.clamp(angular, -FeelTuning.RELEASE_MAX_RAD, FeelTuning.RELEASE_MAX_RAD);
    }

    public static double response(double dt, double tau) {
        // Example: a dt equal to tau, below MAX_RENDER_DELTA, gives 1 - e^-1, about 0.632.
        return 1.0 - Math.exp(-Math.clamp(dt, 0.0, FeelTuning.MAX_RENDER_DELTA) / tau);
    }
}
