package dev.zallavik.aot.client.odm.feel;

/** Named tuning constants for the ODM feel. */
public final class FeelTuning {
	/**
	 * Holds constants only; no instances.
	 */
	private FeelTuning() {
	}

	// Client pendulum tuning.
	/** Speed gain from the swing motion. */
	public static final double PENDULUM_PUMP = 0.046;
	/** Pendulum damping term. */
	public static final double PENDULUM_KEEP = 0.012;
	/** Pendulum entry/exit thresholds (bl/t). */
	public static final double PENDULUM_MIN_SPEED = 0.15, PENDULUM_MAX_SPEED = 1.7;
	/** Release impulse: upward rise, forward boost factor and lift. */
	public static final double PENDULUM_RELEASE_RISE = 0.12, PENDULUM_RELEASE_BOOST = 1.22, PENDULUM_RELEASE_LIFT = 0.18;

	// Soft entity lock: elastic attraction cone, separate from the crosshair.
	/** Maximum lock distance (blocks). */
	public static final double LOCK_RANGE = 64;
	/** Maximum distance to hold an existing lock before breaking it. */
	public static final double LOCK_RELEASE_RANGE = 80;
	/** Free crosshair yaw before losing an existing lock. */
	public static final double LOCK_FREE_YAW = 28;
	/** Free crosshair pitch before losing an existing lock. */
	public static final double LOCK_FREE_PITCH = 22;
	/** Attraction response rate in 1/seconds. */
	public static final double LOCK_RESPONSE = 8;
	/** Ticks a target may stay hidden before the lock is released. */
	public static final int LOCK_HIDDEN_TICKS = 20;

	/** FOV increase in degrees while boosting or piercing (scaled by the FOV multiplier). */
	public static final double BOOST_FOV = 20, PIERCE_FOV = 20;
	/** FOV easing rates: FOV_RATE for boost and pierce exit, PIERCE_ENTER for pierce entry. */
	public static final double FOV_RATE = 0.15, PIERCE_ENTER = 0.5;
	/** FOV snapping threshold. */
	public static final double FOV_EPSILON = 0.05;

	// Hook roll while swinging on a single line.
	/** Horizontal speed range causing roll (bl/t). */
	public static final double ROLL_MIN_SPEED = 0.10, ROLL_MAX_SPEED = 1.5;
	/** Maximum roll in degrees. */
	public static final double ROLL_MAX = 35;
	/** Roll easing rates: normal, and after release while still airborne. */
	public static final double ROLL_RATE = 0.2, RELEASE_RATE = 0.05;

	// Orbital camera offset while hooked.
	/** Sideways offset on one line and upward offset otherwise (blocks). */
	public static final double ORBIT_SIDE = 1.2, ORBIT_UP = 0.6;
	/** Integrated smooth frame-offset catch-up:
	 * `offset += (target - offset) * lerp(FRAME_MIN, FRAME_MAX, progress)`. */
	public static final double FRAME_MIN = 0.008, FRAME_MAX = 0.04;
	/** Distance normalizer for easing the side offset. */
	public static final double SIDE_NORMALIZER = 6.0;
	/** Snap threshold for the orbit offsets. */
	public static final double OFFSET_EPSILON = 0.003;
	/** Threshold for returning drag values to exact zero. */
	public static final double DRAG_EPSILON = 0.002;
	/** Small viewpoint trails proportional to the velocity decomposed in the camera frame. */
	public static final double SIDE_DRAG = -0.6, UP_DRAG = -0.3,
			// Camera pulls back with forward speed.
			BACK_DRAG = 0.18;
	/** Lowpass rate applied to these trails. */
	public static final double DRAG_RATE = 0.06;

	// Camera shake and kicks.
	/** Ticks the shake keeps running after the hook lets go. */
	public static final int FLIGHT_MEMORY = 30;
	/** Durations of the boost, cut and jolt kicks in ticks. */
	public static final int BOOST_TICKS = 6, CUT_TICKS = 8, JOLT_TICKS = 16;
	// No shake below SHAKE_MIN_SPEED, growing up to SHAKE_MAX_SPEED.
	/** Minimum/maximum speed and shake range. */
	public static final double SHAKE_MIN_SPEED = 0.5, SHAKE_MAX_SPEED = 3.0, SHAKE_MIN = 0.012, SHAKE_MAX = 0.052, SHAKE_DEGREES = 4.5, PIERCE_SHAKE = 0.35;
	/** Boost start/stop camera kick amplitude and decay. */
	public static final double BOOST_START = 0.7, BOOST_END = 0.4, BOOST_DEGREES = 4.0, BOOST_YAW = 0.6, PITCH_PHASE = 1.89, YAW_PHASE = 1.26, BOOST_DECAY = 0.5, CUT_DECAY = 0.8, ANGLE_EPSILON = 0.01;
	/**
	 * CUT_DEGREES is negative, so the blade cut dips the view. The jolt runs 1.5 cycles at up to
	 * 15°.
	 */
	public static final double CUT_DEGREES = -5.0, JOLT_DEGREES = 15.0, JOLT_CYCLES = 1.5;

	// Hook timing.
	/** Minimum line duration once the hold begins. */
	public static final int HOOK_MEMORY_TICKS = 30;
	/** Speed range for hook-duration control and shake. */
	public static final double SPEED_START = 0.8, SPEED_FULL = 3.0;

	// Grapple line rendering.
	/** Visual smoothing rate for the line. */
	public static final double LINE_FILTER = 0.30;
	/** Residual below which the line lowpass snaps to its target. */
	public static final double RESIDUE_CUTOFF = 0.01;
	/** Ray counts for normal and piercing lines. */
	public static final int NORMAL_RAYS = 48, PIERCING_RAYS = 88;
	/** Line alpha for normal and piercing modes. */
	public static final double NORMAL_ALPHA = 0.35, PIERCING_ALPHA = 0.63;
	/** Minimum ray alpha and radial reach factor. */
	public static final double RAY_ALPHA_MIN = 0.40, RADIAL_REACH = 1.10;
	/** Inner range for normal lines. */
	public static final double INNER_MIN = 0.45, INNER_MAX = 0.85;
	/** Inner range used by piercing mode. */
	public static final double PIERCING_INNER_MIN = 0.30, PIERCING_INNER_MAX = 0.70;
	/** Line half-angle range. */
	public static final double HALF_ANGLE_MIN = 0.004, HALF_ANGLE_MAX = 0.014;
	/** Piercing mode enter/exit hysteresis. */
	public static final double PIERCING_ENTER = 0.50, PIERCING_EXIT = 0.20;
	/** Thrust smoothing and gas emission threshold. */
	public static final double PROPULSION_FILTER = 0.15, GAS_THRESHOLD = 0.10;
	/** Gas particles per emission by kind. */
	public static final int SMOKE_COUNT = 2, CLOUD_COUNT = 2, MOTE_COUNT = 3;
	/** Gas emission offsets: height and distance behind the player. */
	public static final double GAS_HEIGHT = 0.50, GAS_BACK = 0.50;
	public static final double SMOKE_SPREAD = 0.15;
	/** Gas particle spread, noise and vertical drift. */
	public static final double CLOUD_SPREAD = 0.2, MOTE_SPREAD = 0.25, SMOKE_NOISE = 0.025, CLOUD_NOISE = 0.015, MOTE_NOISE = 0.01, MOTE_VERTICAL = -0.01;
	/** Single puff height, noise and vertical drift. */
	public static final double PUFF_HEIGHT = 0.6, PUFF_NOISE = 0.05, PUFF_VERTICAL = -0.05;

	// Third-person animations.
	/** Minecraft ticks in one second. */
	public static final int TICKS_PER_SECOND = 20;
	/** Age range reserved for each action source loop. */
	public static final int LOOP_TICKS = TICKS_PER_SECOND * 3;
	/** Hook shot animation lengths for double and single hooks. */
	public static final int HOOK_DOUBLE_TICKS = 7, HOOK_SINGLE_TICKS = 10;
	/** Intro fallback and landing durations. */
	public static final int INTRO_FALLBACK = TICKS_PER_SECOND / 2, LAND_TICKS = TICKS_PER_SECOND / 2;
	/** Blend times in ticks. */
	public static final int BLEND_INTRO = 2, BLEND_MOVE = 5, BLEND_ATTACK_EXIT = 8;
	/**
	 * BLEND_SPECIAL is 10 ticks at 20 ticks per second.
	 */
	public static final int BLEND_SPECIAL = TICKS_PER_SECOND / 2, BLEND_ARMS_IN = 3, BLEND_ARMS_OUT = 5;
	/** Action animation durations in ticks. */
	public static final int CHARGE_HOLD_TICKS = 3, SLASH_SIDE_TICKS = 5, SLASH_ACTION_TICKS = 10,
			SLASH_VERTICAL_TICKS = 7, PARRY_ANIM_TICKS = 6, PARRY_SHOW_TICKS = 10;
	/** Resource length of the vertical slash in ticks. */
	public static final double SLASH_VERTICAL_RESOURCE_TICKS = 6.7;
	/** Rise hysteresis, still speed and vertical fraction thresholds. */
	public static final double RISE_HYSTERESIS = -0.10, STILL_SPEED = 0.01, VERTICAL_FRACTION = 0.6;
	/** Perch enter/exit thresholds and minimum anchor distance. */
	public static final double PERCH_ENTER = 0.08, PERCH_EXIT = 0.30, PERCH_DISTANCE = 3.0;
	/** Maximum shortest turn used to snap the body to the actual perch wall. */
	public static final double WALL_SNAP_DEGREES = 90.0;
	/** Head smoothing window after begin, in seconds. */
	public static final double HEAD_WINDOW = 0.45;
	/** Head smoothing time constant in seconds. */
	public static final double HEAD_TAU = 0.08;
	/** Largest frame time accepted by the head smoothing, in seconds. */
	public static final double MAX_RENDER_DELTA = 0.10;
	/** Rope direction and weight factors. */
	public static final double ROPE_DIRECTION = 0.30, ROPE_WEIGHT = 0.15;
	/** Body follow factor for the head. */
	public static final double BODY_HEAD_FOLLOW = 0.25;
	public static final double ROPE_FRACTION = 0.75, ROPE_LIMIT = 70.0, ROPE_BELOW_LIMIT = 180.0, ROPE_VERTICAL_BAND = 0.20;
	/** Orbit fraction, limit and blend. */
	public static final double ORBIT_FRACTION = 0.45, ORBIT_LIMIT = 35.0, ORBIT_BLEND = 0.15;
	/** Release turn limits in radians and residual velocity damping. */
	public static final double RELEASE_VERTICAL_RAD = 0.25, RELEASE_MIN_RAD = 0.03, RELEASE_MAX_RAD = 0.60,
			RELEASE_DAMPING = 0.99;
	/**
	 * 4 ticks.
	 */
	public static final int RELEASE_LAND_TICKS = TICKS_PER_SECOND / 5;
	/**
	 * RELEASE_SPECIAL_INHIBIT is 40 ticks, i.e. two seconds.
	 */
	public static final int RELEASE_ANCHOR_TICKS = 6, RELEASE_SPECIAL_INHIBIT = TICKS_PER_SECOND * 2;
	/** Hand pose: shot and latch angles in degrees. */
	public static final double SHOT_PITCH = 12.0,
			LATCH_PITCH = 22.5;
	/**
	 * Qualifying BLOCK_ROLL allows this forward reference, and as a constant it is already 50, so
	 * LATCH_ROLL = 15.
	 */
	public static final double LATCH_YAW = 15, LATCH_ROLL = FeelTuning.BLOCK_ROLL * 3.0 / 10.0,
			BOOST_ROLL = 30.0;
	/** Hand easing rates. */
	public static final double SHOT_RISE = 0.25, SHOT_DECAY = 0.15,
			LATCH_RISE = 0.18;
	/**
	 * LATCH_RELEASE also decays the shot pose while anchored. A swing from 0 to 1 takes 8 ticks at
	 * 0.14; charging reaches CUT_PREP_END 0.30 in 5 ticks at 0.06.
	 */
	public static final double LATCH_RELEASE = 0.25, HAND_BOOST = 0.15,
			/** Cut swing: phase steps and phase boundaries. */
			CUT_PHASE_STEP = 0.14, CUT_CHARGE_STEP = 0.06, CUT_PREP_END = 0.30, CUT_SWEEP_END = 0.65;
	/**
	 * The swing travels from -30° to 42°, 72° in total.
	 */
	public static final double CUT_PREP_PITCH = -30, CUT_HIT_PITCH = 42;
	/** Cut swing roll, yaw and wind-up bounce in degrees. */
	public static final double CUT_ROLL = 38, CUT_YAW = -22, CUT_ELASTIC_ANTICIPATION = 1.5;
	/**
	 * IMPACT_TICKS sets the length of the camera impact envelope.
	 */
	public static final int IMPACT_TICKS = 7, HITSTOP_TICKS = 2, HITSTOP_HEAVY_TICKS = 3;
	/** Impact kick amplitudes. */
	public static final double IMPACT_PITCH = 2.2, IMPACT_YAW = 2.5, IMPACT_ROLL = 3.0,
			IMPACT_SHAKE = 0.9, IMPACT_FOV = 2.5;
	/**
	 * BLOCK_ROLL also feeds LATCH_ROLL and GAS_VALVE_TURN, so changing it changes both.
	 */
	public static final double BLOCK_ROLL = 50, BLOCK_PITCH = -10, BLOCK_YAW = 0, BLOCK_FILTER = 0.45;
	/** Reload poses. */
	public static final double RELOAD_HIP_SIDE = -0.12, RELOAD_HIP_DOWN = -0.12,
			RELOAD_HIP_BACK = -0.10, BLADE_REACH_END = 0.30,
			BLADE_RETURN_START = 0.72;
	/**
	 * Reload fractions run in order: reach ends at 0.30, eject runs 0.30–0.48, seat runs
	 * 0.50–0.72, and return starts at 0.72.
	 */
	public static final double BLADE_EJECT_START = 0.30, BLADE_EJECT_END = 0.48, BLADE_SEAT_START = 0.50,
			BLADE_SEAT_END = 0.72;
	public static final double BLADE_RELOAD_PITCH = -28, BLADE_RELOAD_YAW = 8, BLADE_RELOAD_ROLL = 18,
			BLADE_EJECT_PITCH = 12, BLADE_EJECT_ROLL = 8;
	public static final double BLADE_SEAT_PITCH = 9, BLADE_SEAT_BUMP = 0.055;
	public static final double GAS_HIP_SIDE = -0.22, GAS_HIP_UP = 0.26, GAS_HIP_BACK = -0.10;
	/** Gas reload angles in degrees. */
	public static final double GAS_RELOAD_PITCH = -18, GAS_RELOAD_YAW = -18, GAS_RELOAD_ROLL = -12;
	/**
	 * GAS_VALVE_TURN = 50·13/10 = 65.
	 */
	public static final double GAS_VALVE_TURN = BLOCK_ROLL * 13.0 / 10.0, GAS_LEVER_TURN = 40,
			GAS_POUR_PITCH = -50, GAS_POUR_ROLL = -35, GAS_GLUG = 4.0, GAS_SHAKE = 1.2;
	public static final int GAS_RETURN_TICKS = 8, RELOAD_CANCEL_TICKS = 4, RELOAD_CORRECTION_TICKS = 2;
	/**
	 * 11/20 = 0.55 of the gas reload.
	 */
	public static final double GAS_VALVE_START = 11.0 / 20.0;

}
