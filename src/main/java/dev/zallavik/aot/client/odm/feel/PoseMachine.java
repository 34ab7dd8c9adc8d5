/*
 * Turns a per-tick snapshot of the ODM state into a pose name. Counters time the hook intro and
 * the landing animations, and flags track whether the player has flown, is rising or is perched.
 * Static helpers choose the attack, pick blend lengths and supply easing curves.
 */
package dev.zallavik.aot.client.odm.feel;

import java.util.function.ToIntFunction;

public final class PoseMachine {
	public record Input(boolean equipped, boolean passenger, boolean ground, boolean left, boolean right,
			boolean boost, int lateral, boolean realistic, boolean wall, double speed, double vy) {}

	private String pose = "vanilla";
	private int hooks, intro, landing;
	private boolean flown, rising, perched;
	private String introduction = "hook_double";

	public String pose() { return pose; }

	public void reset() { hooks = intro = landing = 0; flown = rising = perched = false; pose = "vanilla"; }

	public String tick(Input in, ToIntFunction<String> duration) {
		if (!in.equipped || in.passenger) { reset(); return pose; }
		int next = (in.left ? 1 : 0) | (in.right ? 2 : 0);
		// Only newly latched hooks start an intro. With hooks=1 and next=3, 3 & ~1 = 2, so
		// "hook_double" plays, while releasing one hook (3 to 1) starts nothing.
		if ((next & ~hooks) != 0) {
			introduction = next == 3 ? "hook_double" : next == 1 ? "hook_left" : "hook_right";
			intro = duration.applyAsInt(introduction);
			landing = 0;
		}
		hooks = next;

		if (next != 0) {
			flown = true;
			if (intro > 0) { intro--; return pose = introduction; }
			// In realistic mode without boost, the lateral key is ignored and the side stays 0.
			int side = in.realistic && !in.boost ? 0 : in.lateral;
			if (next == 3 && in.ground) return pose = "hook_double";
			if (side != 0) {
				perched = false;
				return pose = (next == 3 ? "orbit_double_" : "orbit_")
						+ (side < 0 ? "left" : "right") + (in.boost ? "_boost" : "");
			}
			// Entering a perch needs speed below PERCH_ENTER, but staying perched only needs it
			// below PERCH_EXIT, so the pose does not flicker at the boundary.
			perched = !in.ground && !in.boost && in.wall && in.speed < (perched ? FeelTuning.PERCH_EXIT : FeelTuning.PERCH_ENTER);
			if (perched) return pose = "perch";
			if (next == 3) return pose = in.boost ? "fly_double_boost" : "fly_double";
			return pose = (next == 1 ? "orbit_left" : "orbit_right") + (in.boost ? "_boost" : "");
		}
		intro = 0;
		perched = false;
		if (flown && !in.ground) {
			// Once rising, the pose stays "rise" until vy drops below RISE_HYSTERESIS.
			rising = in.vy >= 0 || rising && in.vy >= FeelTuning.RISE_HYSTERESIS;
			return pose = rising ? "rise" : "fall";
		}
		if (flown && in.ground) {
			flown = rising = false;
			landing = duration.applyAsInt("land");
		}
		if (landing > 0) { landing--; return pose = "land"; }
		return pose = "vanilla";
	}

	/** Steep vertical motion picks an upward or downward slash; otherwise the hooks, then the stick, then chance choose the spin's side. */
	public static String cut(double speed, double vy, boolean leftHook, boolean rightHook,
			int lateral, boolean randomLeft) {
		// At speed 1.0 with vy -0.9, the ratio is 0.9; if that exceeds VERTICAL_FRACTION the
		// result is "slash_down". Below STILL_SPEED, the attack is always a spin.
		if (speed >= FeelTuning.STILL_SPEED && Math.abs(vy) / speed > FeelTuning.VERTICAL_FRACTION)
			return vy > 0 ? "slash_up" : "slash_down";
		boolean left = leftHook != rightHook ? leftHook : lateral != 0 ? lateral < 0 : randomLeft;
		return left ? "spin_left" : "spin_right";
	}

	public static int blend(String from, String to) {
		// Hook intros and attacks use BLEND_INTRO, leaving an attack uses BLEND_ATTACK_EXIT, and
		// all other changes use BLEND_MOVE.
		return to.startsWith("hook_") || isAttack(to) ? FeelTuning.BLEND_INTRO : isAttack(from) ? FeelTuning.BLEND_ATTACK_EXIT : FeelTuning.BLEND_MOVE;
	}

	public static boolean isAttack(String pose) {
		return pose.startsWith("spin_") || pose.startsWith("slash_") || pose.equals("parry");
	}

	/**
	 * Input is clamped to 0..1; for example, 0.5 maps to 0.5.
	 */
	public static double smoothstep(double t) {
		t = Math.clamp(t, 0, 1);
		return t * t * (3 - 2 * t);
	}

	/**
	 * Cubic ease-out: 0.5 gives 1 - 0.125 = 0.875.
	 */
	public static double easeOut(double t) {
		t = Math.clamp(t, 0, 1);
		return 1 - Math.pow(1 - t, 3);
	}

	/**
	 * Half-cosine ease: 0 gives 0, 0.5 gives 0.5 and 1 gives 1.
	 */
	public static double sine(double t) {
		return (1 - Math.cos(Math.PI * Math.clamp(t, 0, 1))) / 2;
	}
}
