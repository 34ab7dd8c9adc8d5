package dev.zallavik.aot.client.odm.feel;

/** Client camera feel: boost/pierce FOV, hook roll, shake and kicks, and a lateral
 * orbit offset. Everything is eased per tick and interpolated per frame. */
public final class CameraFeel {
	/** Frozen input snapshot for the pure FOV/roll profile. */
	public record Input(
			/** Whether equipment is present. */
			boolean equipment,
			/** Number of connected anchors. */
			int anchors,
			/** Whether a hook is active. */
			boolean hookActive,
			/** Whether on the ground. */
			boolean ground,
			/** Whether holding left. */
			boolean left,
			/** Whether holding right. */
			boolean right,
			/** Whether holding jump. */
			boolean jump,
			/** Whether realistic mode is on. */
			boolean realistic,
			/** Whether to shake the camera. */
			boolean shakeAllowed,
			/** Whether pierce is active. */
			boolean pierce,
			/** Horizontal velocity (bl/t). */
			double horizontalSpeed,
			/** Displacement per tick (bl/t). */
			double displacement) {
	}

	/**
	 * Displayed camera angles.
	 *
	 * @param fov       displayed delta FOV degrees
	 * @param roll      displayed roll degrees
	 * @param pitch     displayed view-pitch degrees
	 * @param yaw       displayed view-yaw degrees
	 */
	public record Sample(double fov, double roll, double pitch, double yaw) {
	}

	/** Linear interpolation. */
	public static double lerp(double from, double to, double t) { return from + (to - from) * t; }

	/**
	 * Clamps to [0,1] and is used as the ramp factor for speeds and easing progress.
	 */
	public static double clamp(double value) { return Math.clamp(value, 0, 1); }

	/** Target roll in degrees (0 unless hanging on exactly one anchor). */
	public static double rollTarget(Input input) {
		if (!input.equipment || input.anchors != 1) return 0;
		// Left wins when both left and right are held; neither gives no roll.
		double heading = input.left ? 1 : input.right ? -1 : 0;
		// Roll only with a single line attached, scaled by horizontal speed.
		return heading * FeelTuning.ROLL_MAX * clamp((input.horizontalSpeed - FeelTuning.ROLL_MIN_SPEED) / (FeelTuning.ROLL_MAX_SPEED - FeelTuning.ROLL_MIN_SPEED));
	}

	/**
	 * Snaps a decaying value to exact zero once it is under the floor, so tails end instead of
	 * shrinking forever.
	 */
	private static double trim(double value, double floor) { return Math.abs(value) < floor ? 0 : value; }

	/**
	 * Each old* field holds the previous tick's value so sample() can interpolate between two
	 * ticks.
	 */
	private double fov, oldFov;
	private double pierceFov = 0, oldPierceFov = 0;
	private double roll, oldRoll;
	private double pitch, oldPitch;
	private double yaw, oldYaw;
	private double boostPitch;
	private double boostYaw;
	private double cutPitch;
	private double joltPitch;
	private int memory;
	private int clock;
	/**
	 * Ages start at their full durations, so no kick plays until cut(), forcedRelease() or a boost
	 * edge resets one to 0.
	 */
	private int boostAge = FeelTuning.BOOST_TICKS, cutAge = FeelTuning.CUT_TICKS, joltAge = FeelTuning.JOLT_TICKS;
	private double boostStrength;
	private boolean boostWas;
	/**
	 * Starting as landed gives the fast roll rate until the first anchor attaches.
	 */
	private boolean landed = true;
	private double sideTarget;
	private double upTarget;
	private double side;
	private double up;
	private double sideDrag;
	private double upDrag;

	public void cut() { cutAge = 0; }

	// Camera impact response.
	private int impactAge = FeelTuning.IMPACT_TICKS;
	private double impactStrength;
	private double impactSide;
	private double impactRoll, oldImpactRoll;
	private double impactFov, oldImpactFov;
	private double impactPitch, impactYaw;

	/** Starts a camera impact: negative FOV punch, pitch kick with an alternating
	 * shake, and yaw/roll toward the given side. */
	public void impact(double strength, int side) {
		// A new impact restarts the envelope and replaces a running one; there is no stacking.
		impactAge = 0;
		impactStrength = strength;
		impactSide = side;
	}

	/** Starts the forced-release pitch jolt. */
	public void forcedRelease() { joltAge = 0; }

	/**
	 * Updates all smooth layers.
	 *
	 * @param input        pure FOV/roll profile input
	 * @param shakePitch   noise shake on pitch [-1,1]
	 * @param shakeYaw     noise shake on yaw [-1,1]
	 */
	public void tick(Input input, double shakePitch, double shakeYaw) {
		// Snapshot before any layer changes; copying later would make the current and previous
		// values equal and remove per-frame smoothing.
		oldFov = fov;
		oldPierceFov = pierceFov;
		oldRoll = roll; oldPitch = pitch; oldYaw = yaw;
		oldImpactRoll = impactRoll;
		oldImpactFov = impactFov;
		// Impact kick: quadratic decay over IMPACT_TICKS with an alternating shake.
		if (impactAge < FeelTuning.IMPACT_TICKS) {
			// Post-increment: the first tick uses t = 0 (full strength). With IMPACT_TICKS = 7 the
			// last tick has t = 6/7, so the envelope is strength·(1/7)² ≈ 0.02·strength.
			double t = impactAge++ / (double) FeelTuning.IMPACT_TICKS;
			double env = impactStrength * (1 - t) * (1 - t);
			// The sign is read after the increment, so the first tick shakes at -1 and then
			// alternates each tick. Yaw subtracts it, so yaw moves opposite to pitch.
			double shake = ((impactAge % 2 == 0) ? 1 : -1) * FeelTuning.IMPACT_SHAKE * env;
			impactPitch = FeelTuning.IMPACT_PITCH * env + shake;
			impactYaw = impactSide * FeelTuning.IMPACT_YAW * env - shake;
			impactRoll = impactSide * FeelTuning.IMPACT_ROLL * env;
			impactFov = -FeelTuning.IMPACT_FOV * env;
		} else { impactRoll = 0; impactYaw = 0; impactPitch = 0; impactFov = 0; }
		// The clock only drives the phase of the boost oscillation.
		clock++;
		boolean boosting = input.equipment && input.anchors > 0 && input.jump;
		fov = lerp(fov, boosting ? FeelTuning.BOOST_FOV : 0, FeelTuning.FOV_RATE);
		// Pierce opens at rate 0.5 and closes at FOV_RATE 0.15, so it widens faster than it
		// narrows.
		pierceFov = lerp(pierceFov, input.pierce ? FeelTuning.PIERCE_FOV : 0, input.pierce ? FeelTuning.PIERCE_ENTER : FeelTuning.FOV_RATE);
		// Trimmed only while closing, so a value that is still rising is never snapped to 0.
		if (!input.pierce) pierceFov = trim(pierceFov, FeelTuning.FOV_EPSILON);
		if (input.anchors > 0) landed = false; // in the air -> slow roll release
		// Runs after the anchor check, so ground wins when both are true on the same tick.
		if (input.ground) landed = true;       // on the ground -> roll fades back quickly
		// The slow RELEASE_RATE only applies when equipped, unanchored and not landed since the
		// last anchor. Anything else uses ROLL_RATE.
		roll = lerp(roll, rollTarget(input), input.equipment && input.anchors <= 0 && !landed ? FeelTuning.RELEASE_RATE : FeelTuning.ROLL_RATE);
		// Flight memory for release shake.
		if (input.hookActive) memory = FeelTuning.FLIGHT_MEMORY; else if (memory > 0) memory--;
		double intensity = 0;
		if (input.equipment && input.realistic && input.shakeAllowed && !input.ground && (input.hookActive || memory > 0)) {
			// Displacement ramps from 0.5 to 3.0. For example, 1.75 gives clamp(0.5), so intensity
			// is lerp(0.012, 0.052, 0.5) = 0.032.
			if (input.displacement > FeelTuning.SHAKE_MIN_SPEED) intensity = lerp(FeelTuning.SHAKE_MIN, FeelTuning.SHAKE_MAX, clamp((input.displacement - FeelTuning.SHAKE_MIN_SPEED) / 2.5));
		}
		// PIERCE_SHAKE 0.35 is far above SHAKE_MAX 0.052. At SHAKE_DEGREES 4.5 that allows up to
		// about 1.6° of noise.
		if (input.pierce) intensity = Math.max(intensity, FeelTuning.PIERCE_SHAKE); // pierce keeps a constant shake
		// Boost start/stop kick: brief decaying oscillation on pitch and yaw.
		if (input.realistic && input.equipment && input.shakeAllowed && input.anchors > 0 && boosting != boostWas) {
			// Fires only on a change in boosting. Start kicks harder (0.7) than stop (0.4).
			boostStrength = boosting ? FeelTuning.BOOST_START : FeelTuning.BOOST_END; boostAge = 0; }
		// Updated even when the kick is not allowed, so an edge missed while shake is off never
		// fires later.
		boostWas = boosting;
		if (boostAge < FeelTuning.BOOST_TICKS) {
			// Linear envelope. A start kick begins at 0.7·4.0 = 2.8° and loses 1/6 of that each
			// tick.
			double env = boostStrength * FeelTuning.BOOST_DEGREES * (1 - boostAge++ / (double) FeelTuning.BOOST_TICKS);
			boostPitch = Math.sin(clock * FeelTuning.PITCH_PHASE) * env;
			boostYaw = Math.sin(clock * FeelTuning.YAW_PHASE) * env * FeelTuning.BOOST_YAW;
		} else { boostPitch = trim(boostPitch * FeelTuning.BOOST_DECAY, FeelTuning.ANGLE_EPSILON); boostYaw = trim(boostYaw * FeelTuning.BOOST_DECAY, FeelTuning.ANGLE_EPSILON); }
		// Blade cut: one short pitch dip, then a decaying tail.
		if (cutAge < FeelTuning.CUT_TICKS) cutPitch = FeelTuning.CUT_DEGREES * Math.sin(Math.PI * cutAge++ / (double) FeelTuning.CUT_TICKS);
		else cutPitch = trim(cutPitch * FeelTuning.CUT_DECAY, FeelTuning.ANGLE_EPSILON);
		// Forced-release jolt: decaying pitch oscillation over JOLT_CYCLES cycles.
		if (joltAge < FeelTuning.JOLT_TICKS) {
			double t = joltAge++ / (double) FeelTuning.JOLT_TICKS;
			// 1.5 cycles over 16 ticks. Both sin(3π) and (1 - t) reach 0 at t = 1, so the jolt
			// ends at rest.
			joltPitch = FeelTuning.JOLT_DEGREES * Math.sin(2.0 * Math.PI * FeelTuning.JOLT_CYCLES * t) * (1 - t);
		} else joltPitch = trim(joltPitch * FeelTuning.CUT_DECAY, FeelTuning.ANGLE_EPSILON);
		// Shake noise only moves pitch and yaw when intensity is nonzero; the kicks add on
		// independently.
		pitch = shakePitch * FeelTuning.SHAKE_DEGREES * intensity + boostPitch + cutPitch + joltPitch + impactPitch;
		yaw = shakeYaw * FeelTuning.SHAKE_DEGREES * intensity + boostYaw + impactYaw;
		// Orbit offset: sideways toward the held direction on one line, upward
		// otherwise; reset when unequipped or grounded.
		if (!input.equipment || input.ground) { sideTarget = 0; upTarget = 0; }
		// Runs after the reset, so when equipped and anchored, targets are set even on the ground.
		if (input.equipment && input.anchors > 0) {
			sideTarget = input.anchors == 1
					? (input.left ? FeelTuning.ORBIT_SIDE : input.right ? -FeelTuning.ORBIT_SIDE : 0)
					: 0;
			// The upward offset applies only when there is no sideways offset, including on two or
			// more anchors.
			upTarget = sideTarget == 0 ? FeelTuning.ORBIT_UP : 0;
		}
	}

	/** Interpolated camera angles; the FOV delta is scaled by fovMultiplier.
	 *
	 * @param delta         interpolation delta
	 * @param fovMultiplier boost/pierce FOV multiplier
	 */
	public Sample sample(double delta, double fovMultiplier) {
		// The multiplier scales the sum of boost, pierce and impact FOV. Impact pitch and yaw are
		// already part of pitch and yaw.
		return new Sample((lerp(oldFov, fov, delta) + lerp(oldPierceFov, pierceFov, delta) + lerp(oldImpactFov, impactFov, delta)) * fovMultiplier,
				lerp(oldRoll, roll, delta) + lerp(oldImpactRoll, impactRoll, delta), lerp(oldPitch, pitch, delta),
				lerp(oldYaw, yaw, delta));
	}

	/** Eased step toward the target: faster when far away, snapping once within
	 * OFFSET_EPSILON. */
	public static double frameStep(double current, double target, double normalizer) {
		double remaining = target - current;
		// Snapping inside OFFSET_EPSILON keeps the slow minimum rate from approaching the target
		// forever.
		if (Math.abs(remaining) < FeelTuning.OFFSET_EPSILON) return target;
		// Cubic ease-out of distance. With normalizer 6, a remaining 0.3 gives progress 1 - 0.95³
		// ≈ 0.143, so the rate is about 0.0126. A remaining 6 or more gives the full 0.04.
		double progress = 1 - Math.pow(1 - clamp(Math.abs(remaining) / normalizer), 3);
		return lerp(current, target, lerp(FeelTuning.FRAME_MIN, FeelTuning.FRAME_MAX, progress));
	}

	/**
	 * Updates orbital frame offset and velocity drag.
	 *
	 * @param equipped whether equipment is present
	 * @param vx      local X velocity
	 * @param vy      vertical velocity
	 * @param vz      local Z velocity
	 * @param delta   interpolation delta
	 * @return `{side, up, back}` frame offset
	 */
	public double[] frame(boolean equipped, double vx, double vy, double vz, double delta) {
		// State advances on every call, so the catch-up speed depends on how often frame() is
		// called.
		double nextSide = frameStep(side, sideTarget, FeelTuning.SIDE_NORMALIZER);
		// Up uses ORBIT_UP as its normalizer, so the full orbit distance gets the fastest rate.
		double nextUp = frameStep(up, upTarget, FeelTuning.ORBIT_UP);
		// The returned offset is interpolated within the step just taken, while side and up keep
		// the stepped values.
		double sx = lerp(side, nextSide, delta), sy = lerp(up, nextUp, delta);
		side = nextSide;
		up = nextUp;
		// Drag: small viewpoint drift opposing the motion in space.
		sideDrag = trim(lerp(sideDrag, equipped ? FeelTuning.SIDE_DRAG * vx : 0, FeelTuning.DRAG_RATE), FeelTuning.DRAG_EPSILON);
		upDrag = trim(lerp(upDrag, equipped ? FeelTuning.UP_DRAG * vy : 0, FeelTuning.DRAG_RATE), FeelTuning.DRAG_EPSILON);
		// Back offset: the camera pulls back in proportion to forward speed.
		return new double[] { sx + sideDrag, sy + upDrag, equipped ? FeelTuning.BACK_DRAG * Math.abs(vz) : 0 };
	}
}
