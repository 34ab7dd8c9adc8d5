package dev.zallavik.aot.client.odm.feel;

public final class RopeMath {
    private RopeMath() {
    }

    public static double angle(double vertical, double orbitWeight) {
        // Argument is 0 at vertical 0.2 and 1 at -0.2, so a rope pointing downward allows more
        // tilt.
        double below = PoseMachine.smoothstep((0.2 - vertical) / 0.4);
        // Lerps towards the orbit values: orbitWeight 1 gives fraction 0.45 and a limit of 35°.
        double fraction = (0.75 + 0.25 * below) + ((0.45 - (0.75 + 0.25 * below)) * orbitWeight);
        double limit = (70.0 + 110.0 * below) + ((35.0 - (70.0 + 110.0 * below)) * orbitWeight);
        return Math.min(Math.toRadians(limit), Math.acos(Math.clamp(vertical, -1.0, 1.0)) * fraction);
    }

    public static double release(double tangentialSpeed, double radius, double verticalSpeed) {
        double angular = tangentialSpeed / Math.max(radius, 1.0e-6) + verticalSpeed * 0.25;
        // Dead zone below 0.03, capped at ±0.6.
        return Math.abs(angular) < 0.03 ? 0.0 : Math.clamp(angular, -0.6, 0.6);
    }

    public static double response(double dt, double tau) {
        // dt is clamped to 0.1 so a long frame cannot overshoot. For example, dt 0.05 and tau 0.1
        // give about 0.39.
        return 1.0 - Math.exp(-Math.clamp(dt, 0.0, 0.1) / tau);
    }
}
