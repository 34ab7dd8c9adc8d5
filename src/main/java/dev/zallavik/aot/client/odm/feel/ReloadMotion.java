package dev.zallavik.aot.client.odm.feel;

/**
 * Pure reload kinematics: every motion as a function of elapsed ticks, so the
 * whole thing is testable without a render loop or an animated model.
 *
 * <p>Rotations are degrees ({@link Pose}: pitch, yaw, roll).
 */
public final class ReloadMotion {

    private ReloadMotion() {}

    /** A hand offset ({@code x, y, z}) plus a rotation in degrees. */
    public record Pose(double x, double y, double z, double pitch, double yaw, double roll) {

        public static final Pose REST = new Pose(0, 0, 0, 0, 0, 0);

        public Pose scale(double w) {
            if (w <= 0) {
                // Zero or negative weights give REST. Weights above 1 are not clamped and
                // overshoot the pose.
                return REST;
            }
            return new Pose(x * w, y * w, z * w, pitch * w, yaw * w, roll * w);
        }

        public Pose add(Pose o) {
            return new Pose(x + o.x, y + o.y, z + o.z, pitch + o.pitch, yaw + o.yaw, roll + o.roll);
        }

        public Pose subtract(Pose o) {
            return new Pose(x - o.x, y - o.y, z - o.z, pitch - o.pitch, yaw - o.yaw, roll - o.roll);
        }
    }

    /** Smoothstep: zero velocity at both ends, so holds and amplitudes stay exact. */
    public static double smooth(double t) {
        // smooth(0.25) = 0.15625 and smooth(0.5) = 0.5. Inputs outside [0, 1] are clamped first.
        t = Math.clamp(t, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Weight of a reach into its hold: rises smoothly from 0 to 1 until {@code in},
     * holds at 1 until {@code hold}, then falls back to 0 by the end. The ends are
     * always 0, so segments compose without seams.
     */
    public static double reach(double phase, double in, double hold) {
        // Zero outside the open interval (0, 1). Example: reach(0.15, 0.30, 0.72) = smooth(0.5) =
        // 0.5.
        if (phase <= 0 || phase >= 1) {
            return 0;
        }
        if (phase < in) {
            return smooth(phase / in);
        }
        if (phase <= hold) {
            return 1;
        }
        return 1 - smooth((phase - hold) / (1 - hold));
    }

    /** 0 → 1 → 0 bump over a sub-window. */
    private static double pulse(double phase, double from, double to) {
        // Needs to > from. With in and hold both 0.5 the weight hits 1 only at the window's
        // middle, so pulse(0.39, 0.30, 0.48) = 1.
        return reach((phase - from) / (to - from), 0.5, 0.5);
    }

    /**
     * The blade reload: a draw held through the middle of the sequence, with an
     * eject pulse and then a seat pulse layered on top.
     *
     * @param sign +1 for the right hand, -1 mirrored for the left
     */
    public static Pose blades(double elapsed, int duration, int sign) {
        if (duration <= 0 || elapsed <= 0 || elapsed >= duration) {
            return Pose.REST;
        }
        double p = elapsed / duration;
        // The draw is full from 0.30 to 0.72, which covers both pulse windows. Example: duration
        // 20, elapsed 7.8 gives p = 0.39, w = 1, kick = 1, seat = 0 and pitch -28 + 12 = -16.
        double w = reach(p, FeelTuning.BLADE_REACH_END, FeelTuning.BLADE_RETURN_START); // draw through the hold, then home
        double kick = pulse(p, FeelTuning.BLADE_EJECT_START, FeelTuning.BLADE_EJECT_END); // eject pulse
        double seat = pulse(p, FeelTuning.BLADE_SEAT_START, FeelTuning.BLADE_SEAT_END); // seat pulse
        return new Pose(
                sign * FeelTuning.RELOAD_HIP_SIDE * w,
                FeelTuning.RELOAD_HIP_DOWN * w + FeelTuning.BLADE_SEAT_BUMP * seat,               // seating rides up a little
                FeelTuning.RELOAD_HIP_BACK * w,
                FeelTuning.BLADE_RELOAD_PITCH * w + FeelTuning.BLADE_EJECT_PITCH * kick - FeelTuning.BLADE_SEAT_PITCH * seat,         // draw, eject pulse, seat
                sign * FeelTuning.BLADE_RELOAD_YAW * w,
                sign * (FeelTuning.BLADE_RELOAD_ROLL * w + FeelTuning.BLADE_EJECT_ROLL * kick));
    }

    /** Mirror a hand pose across the body (used by the left hand). */
    private static Pose side(Pose p, int sign) {
        // Flips x, yaw and roll, the same components that blades multiplies by sign.
        return new Pose(sign * p.x, p.y, p.z, p.pitch, sign * p.yaw, sign * p.roll);
    }

    /* Keyframe poses, authored for the right hand. */

    /** Lowered hand. */
    private static final Pose LOW = new Pose(0.05, -0.65, 0.10, 20, 0, 0);

    /** Hand at the hip. */
    private static final Pose HIP = new Pose(FeelTuning.GAS_HIP_SIDE, FeelTuning.GAS_HIP_UP, FeelTuning.GAS_HIP_BACK, FeelTuning.GAS_RELOAD_PITCH, FeelTuning.GAS_RELOAD_YAW, FeelTuning.GAS_RELOAD_ROLL);

    /** The hip pose pushed in. */
    private static final Pose PUSH = HIP.add(new Pose(-0.03, -0.03, 0.07, 4, 0, 0));

    /** The hip pose pulled back. */
    private static final Pose PULL = HIP.add(new Pose(0.03, 0.04, -0.06, -6, 0, 0));

    /** The hip pose rolled open. */
    private static final Pose OPEN = HIP.add(new Pose(0, 0, 0, 0, 0, FeelTuning.GAS_VALVE_TURN));

    /** Hand raised to the chest. */
    private static final Pose CHEST = new Pose(-0.14, 0.34, -0.22, -32, -8, 0);

    /** Hand reaching out to the station. */
    private static final Pose REACH = new Pose(0, -0.36, -0.30, 30, 0, 0);

    /** The hip pose working the station's lever. */
    private static final Pose LOWER = HIP.add(new Pose(0, 0.01, 0, -10, 0, FeelTuning.GAS_LEVER_TURN));

    /** Hand holding a bottle. */
    private static final Pose BOTTLE = new Pose(-0.10, 0.28, -0.20, -10, -5, 0);

    /** The bottle pose while pulling the cork. */
    private static final Pose UNCORK = BOTTLE.add(new Pose(0, 0.05, 0, -8, 0, 28));

    /** The hip pose tipped to pour. */
    private static final Pose POUR = HIP.add(new Pose(0.02, 0.06, 0, FeelTuning.GAS_POUR_PITCH, 0, FeelTuning.GAS_POUR_ROLL));

    /* Lead-in keyframe times per source, in ticks of a 20-tick hose time
     * (rescaled to the actual hose time): canister, station and bottles. */
    private static final double[] CANISTER_IN = {0, 4, 9, 12, 13.5, 19};
    /**
     * Each times array needs one entry per pose in its inPoses list in gas: 7 for station and
     * bottles, 6 for canister.
     */
    private static final double[] STATION_IN = {0, 4, 8, 13, 14.5, 17, 19};
    private static final double[] BOTTLES_IN = {0, 4, 9, 10.5, 12, 17, 19.5};

    /** Tail keyframes as fractions of the tail's length. */
    private static final double[] OUT = {0, 0.375, 0.5, 0.75, 1};

    /**
     * Timing marks, in ticks, for the gas reload of the given source
     * (2 = station, 3 = bottles, anything else = canister).
     */
    public static double[] gasMarks(int duration, int hoseTicks, int source) {
        // The marks are read off the keyframe tables. 4 is index 1 of every lead-in table and 12
        // is CANISTER_IN[3], both rescaled by hoseTicks / 20, while OUT[2] and OUT[3] are tail
        // keyframes; changing those tables means changing these. Example: duration 25, hoseTicks
        // 20 gives 4, 12, 22.75 and snug 23.875.
        double tail = tailStart(duration, hoseTicks);
        double in = 4 * hoseTicks / 20.0;
        double drop = 4 * hoseTicks / 20.0;
        double snug = tail + (duration - tail) * OUT[3];
        return switch (source) {
            case 3 -> new double[] {drop, duration, duration, snug};
            case 2 -> new double[] {in, in, snug, snug};
            default -> new double[] {in, 12 * hoseTicks / 20.0, tail + (duration - tail) * OUT[2], snug};
        };
    }

    /**
     * Example: duration 25, hoseTicks 20 gives 20.5. Duration 40 gives 32, because the tail is
     * held to the last 8 ticks.
     */
    private static double tailStart(int duration, int hoseTicks) {
        /* The tail starts just after the hose time, but never more than 8 ticks
         * before the end nor later than 1 tick before it. */
        return Math.max(Math.min(hoseTicks + 0.5, duration - 1), duration - 8);
    }

    /** The canister gas reload pose. */
    public static Pose gas(double elapsed, int duration, int hoseTicks, int sign) {
        // Source 1 falls to the canister default.
        return gas(elapsed, duration, hoseTicks, sign, 1);
    }

    /**
     * The gas reload pose for the given source (2 = station, 3 = bottles,
     * anything else = canister): a lead-in over the hose time, a flowing hold,
     * and a tail back to rest.
     */
    public static Pose gas(double elapsed, int duration, int hoseTicks, int sign, int source) {
        if (duration <= 0 || elapsed <= 0 || elapsed >= duration) {
            return Pose.REST;
        }
        double scale = hoseTicks / 20.0;
        double tail = tailStart(duration, hoseTicks);
        double[] in = switch (source) {
            case 2 -> STATION_IN;
            case 3 -> BOTTLES_IN;
            default -> CANISTER_IN;
        };
        Pose[] inPoses = switch (source) {
            case 2 -> new Pose[] {Pose.REST, LOW, REACH, PUSH, HIP, HIP, LOWER};
            case 3 -> new Pose[] {Pose.REST, LOW, BOTTLE, UNCORK, BOTTLE, HIP, POUR};
            default -> new Pose[] {Pose.REST, LOW, CHEST, PUSH, HIP, OPEN};
        };
        // Every outPoses list starts on this pose, and the wobble is 0 when elapsed reaches tail,
        // so the tail picks up where the hold ends.
        Pose flowing = inPoses[inPoses.length - 1];
        Pose[] outPoses = switch (source) {
            case 2 -> new Pose[] {LOWER, HIP, PULL, REACH, Pose.REST};
            case 3 -> new Pose[] {POUR, HIP, BOTTLE, LOW, Pose.REST};
            default -> new Pose[] {OPEN, HIP, PULL, LOW, Pose.REST};
        };
        Pose p;
        // The lead-in is checked first. When it runs past tail it still plays out in full before
        // the tail takes over.
        if (elapsed < in[in.length - 1] * scale) {
            p = track(elapsed / scale, in, inPoses);
        } else if (elapsed < tail) {
            // elapsed - hoseTicks is negative between the end of the lead-in and the hose time
            // itself. smooth clamps it to 0, so the wobble waits for the hose time.
            p = flowing.add(flow(elapsed - hoseTicks, tail - elapsed, source));
        } else {
            double[] t = new double[OUT.length];
            for (int i = 0; i < t.length; i++) {
                // Example: tail 20.5 and duration 25 give keyframes 20.5, 22.1875, 22.75, 23.875
                // and 25.
                t[i] = tail + (duration - tail) * OUT[i];
            }
            p = track(elapsed, t, outPoses);
        }
        return side(p, sign);
    }

    /** Small wobble while the gas flows, faded in over 3 ticks and out over the last 2. */
    private static Pose flow(double since, double left, int source) {
        double w = smooth(since / 3) * smooth(left / 2);
        if (source == 3) {
            return new Pose(0, 0.006 * Math.sin(since * 1.3) * w, 0, FeelTuning.GAS_GLUG * Math.sin(since * 1.7) * w, 0, 0);
        }
        return new Pose(0.002 * Math.sin(since * 4.1) * w, 0.004 * Math.sin(since * 2.9) * w, 0, 0, 0,
                FeelTuning.GAS_SHAKE * Math.sin(since * 3.7) * w);
    }

    /** Smoothly blends between keyframe poses at the given times. */
    private static Pose track(double t, double[] times, Pose[] poses) {
        // times must rise strictly and match poses in length. Before the first time the first pose
        // holds, and at or after the last time the last pose holds.
        if (t <= times[0]) {
            return poses[0];
        }
        for (int i = 1; i < times.length; i++) {
            if (t < times[i]) {
                double f = smooth((t - times[i - 1]) / (times[i] - times[i - 1]));
                return poses[i - 1].scale(1 - f).add(poses[i].scale(f));
            }
        }
        return poses[poses.length - 1];
    }

    /** Weight of the gas reload: fades in over the first 3 ticks and out over the last 3. */
    public static double gasWeight(double elapsed, int duration) {
        if (duration <= 0 || elapsed <= 0 || elapsed >= duration) {
            return 0;
        }
        // Durations under 6 ticks never reach full weight. Duration 4, elapsed 2 gives about 0.74
        // × 0.74 ≈ 0.55.
        return smooth(elapsed / 3) * smooth((duration - elapsed) / 3);
    }

    /**
     * A cancelled reload: the pose held at the stop trails back to rest over
     * the next 4 ticks.
     */
    public static Pose cancelled(Pose atStop, double cancelElapsed) {
        // cancelElapsed 2 keeps half of the pose. From 4 ticks on, scale(0) returns REST.
        return atStop.scale(1 - smooth(cancelElapsed / FeelTuning.RELOAD_CANCEL_TICKS));
    }
}
