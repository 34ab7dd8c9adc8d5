/*
 * Fixed tuning constants for the hook entity, rope motion and targeting: phase lengths in ticks,
 * distances in blocks, and per-tick factors and forces.
 */
package dev.zallavik.aot.odm;

/** Fixed O.D.M. tuning values. */
public final class HookTuning {

    public static final double RANGE = 60.0;
    public static final double RANGE_WITHOUT_GAS = 25.0;
    public static final float DOUBLE_SPREAD = 4.0F;
    public static final double DOUBLE_SPREAD_MAX = 6.0;
    /**
     * At 3 ticks, an extending hook covers a third of the way to its target each tick.
     */
    public static final int EXTEND_TICKS = 3;
    public static final int RETRACT_TICKS = 4;
    /**
     * Rope lengths are clamped to at least this many blocks.
     */
    public static final double MIN_LENGTH = 1.5;
    /**
     * If the target moves more than this many blocks between ticks, it counts as a new anchor:
     * rope length resets and anchor velocity is dropped.
     */
    public static final double TARGET_RESET_DISTANCE = 3.0;
    public static final double EXCESS_LIMIT = 0.5;
    public static final double EXCESS_RESPONSE = 0.5;
    public static final double AIR_HORIZONTAL_DRAG = 0.91;
    public static final double AIR_VERTICAL_DRAG = 0.98;
    public static final double PASSIVE_RETENTION = 0.99;
    public static final double PASSIVE_DRAG = 0.005;
    public static final double PASSIVE_STEER = 0.03;
    public static final double PASSIVE_PUMP = 0.022;
    public static final double PASSIVE_PUMP_MIN_SPEED = 0.05;
    public static final double MANUAL_REEL = 0.2;
    public static final double MOTOR_RETENTION = 0.98;
    public static final double MOTOR_DRAG = 0.02;
    /**
     * Boost climbs from 0 to 1 in 18 motor ticks (1/0.0588 is about 17.0), and BOOST_FALL brings
     * it back down over 80 ticks.
     */
    public static final double BOOST_RISE = 0.0588;
    public static final double BOOST_FALL = 0.0125;
    public static final double BOOST_FORCE_THRESHOLD = 0.01;
    public static final double BOOST_SOUND_THRESHOLD = 0.1;
    public static final double SINGLE_PULL = 0.1409;
    public static final double DOUBLE_PULL = 0.2448;
    public static final double DOUBLE_BOOST = 0.5;
    public static final double ORBIT = 0.068;
    public static final double ORBIT_BOOST = 1.5;
    public static final double DOUBLE_ORBIT = 1.5;
    public static final double ORBIT_PULL = 1.8;
    public static final double LIFT = 0.05;
    /**
     * In blocks per tick. A motor speed of 3.5 is scaled by 1/(1+0.15*1), giving about 3.04.
     */
    public static final double SOFT_CAP = 2.5;
    public static final double SOFT_CAP_MOTOR_DRAG = 0.15;
    public static final double SOFT_CAP_PASSIVE_DRAG = 0.05;
    public static final double CLOSE_COMBAT_RANGE = 6.0;
    public static final double CLOSE_COMBAT_MOTOR = 0.6;
    public static final double LIFT_BOOST = 1.0;
    /**
     * Ascent reaches full strength after 5 ticks of forward input in the air.
     */
    public static final double ASCENT_RAMP = 0.2;
    /**
     * The pull toward the rope direction reaches full effect after 40 two-hook ticks.
     */
    public static final int DOUBLE_BLEND_TICKS = 40;
    public static final double DOUBLE_TO_SINGLE_PULL = 0.3;
    /**
     * After release, the leftover push weight falls linearly from 1 to near 0 over 90 ticks.
     */
    public static final int RESIDUAL_TICKS = 90;
    public static final double RESIDUAL_FORCE = 0.02;
    public static final int LOCK_TAP_TICKS = 7;
    public static final int GAS_INTERVAL = 19;
    public static final int GAS_COST = 6;
    public static final double ENTITY_INFLATION = 0.3;
    public static final double REEL_SOUND_SPEED = 0.1;
    /**
     * Threshold for treating vectors as zero length. It also pads the ray range so a block at
     * exactly range still hits.
     */
    public static final double EPSILON = 1.0E-8;

    private HookTuning() {
    }
}
