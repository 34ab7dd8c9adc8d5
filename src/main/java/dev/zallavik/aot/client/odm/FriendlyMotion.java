package dev.zallavik.aot.client.odm;

/**
 * The pure math behind the friendly-mob reactions: the flinch hop, squash,
 * twist and lean, and the flee factor. No Minecraft types.
 */
public final class FriendlyMotion {

	/** Length of a flinch reaction in ticks. */
	public static final float FLINCH_TICKS = 6;
	/** Maximum flinch lean. */
	public static final float FLINCH_LEAN = (float) Math.toRadians(14);
	/** Maximum twist toward the side of the threat. */
	public static final float FLINCH_TWIST = (float) Math.toRadians(35);
	/** Pitch of a fully fleeing mob. */
	public static final float FLEE_PITCH = (float) Math.toRadians(18);

	/** Ticks after a hit during which a mob counts as recently hurt for fleeing. */
	public static final int PANIC_MEMORY = 140;

	private FriendlyMotion() {}

	/** Raw progress clamped to 0..1. */
	private static float progress(float ticks) {
		// Example: 3 ticks gives 0.5; negative ticks give 0, and 6 or more give 1.
		return clamp01(ticks / FLINCH_TICKS);
	}

	private static float clamp01(float v) {
		return v < 0 ? 0 : v > 1 ? 1 : v;
	}

	/** Symmetric in/out shaping: 0 at both ends, 1 mid-flight. */
	private static float bump(float p) {
		// The clamp keeps the sine between 0 and 1, so shapes outside their span stay flat at 0.
		return (float) Math.sin(Math.PI * clamp01(p));
	}

	/** True while {@code ticks} is inside a reaction that started at 0. */
	public static boolean flinching(float ticks) {
		// The end is exclusive: tick 6 is already outside the reaction.
		return ticks >= 0 && ticks < FLINCH_TICKS;
	}

	// ---- flinch hop and squash ----

	/** The airborne arc over the last 80 % of the reaction: 0 at liftoff and
	 *  touchdown, 1 mid-air. */
	public static float hop(float ticks) {
		float p = progress(ticks);
		// For p below 0.2, airT is negative and bump gives 0, so the body stays down for the first
		// 1.2 ticks; p = 0.6 gives airT 0.5 and the peak.
		float airT = (p - 0.2F) / 0.8F;
		return bump(airT);
	}

	/** Peak hop height in blocks: 18 % of the body's height, clamped to 0.1..0.3. */
	public static float hopHeight(float bbHeight) {
		// Example: height 1.4 gives 0.252; height 0.5 gives 0.09, raised to 0.1.
		return Math.max(0.1F, Math.min(0.3F, bbHeight * 0.18F));
	}

	/** Early crouch shape for the liftoff squash. */
	private static float crouch(float p) {
		// Spans the first 35 % of the reaction and peaks at p = 0.175.
		return bump(p / 0.35F);
	}

	/** Late stretch shape for the touchdown squash. */
	private static float stretch(float p) {
		// Spans p 0.3..1 and peaks at p = 0.65, overlapping the crouch between 0.3 and 0.35.
		return bump((p - 0.3F) / 0.7F);
	}

	/** Vertical scale: crouch down, then stretch tall. */
	public static float squashY(float ticks) {
		float p = progress(ticks);
		// Bottoms out near 0.85 at the crouch and tops out near 1.05 at the stretch.
		return 1 - 0.15F * crouch(p) + 0.05F * stretch(p);
	}

	/** Horizontal scale, bulging against {@link #squashY}. */
	public static float squashXZ(float ticks) {
		float p = progress(ticks);
		return 1 + 0.08F * crouch(p) - 0.03F * stretch(p);
	}

	// ---- startle envelope + directions ----

	/** The flinch envelope: 0 → 1 → 0 over the reaction's lifetime (symmetric). */
	public static float envelope(float ticks) {
		return bump(progress(ticks));
	}

	/**
	 * The yaw twist toward the threat: {@code relYawDeg} clamped to
	 * {@link #FLINCH_TWIST} and scaled by the envelope.
	 */
	public static float twist(float ticks, float relYawDeg) {
		float rel = (float) Math.toRadians(relYawDeg);
		// Example: a threat at 90° gives at most the 35° twist, times the envelope; a NaN angle
		// gives NaN.
		return Math.max(-FLINCH_TWIST, Math.min(FLINCH_TWIST, rel)) * envelope(ticks);
	}

	/**
	 * How far a lean of {@code angleRad} raises the edge of a body
	 * {@code halfWidth} from its center, so the lean doesn't sink it into the floor.
	 */
	public static float leanLift(float halfWidth, float angleRad) {
		// The absolute value lifts the body the same for a lean either way.
		return halfWidth * (float) Math.abs(Math.sin(angleRad));
	}

	/**
	 * Movement speed relative to the mob's speed attribute; 0 when it stands
	 * still or has no speed attribute.
	 *
	 * @param blocksPerTick       measured horizontal travel per tick
	 * @param movementAttribute   the mob's {@code MOVEMENT_SPEED}
	 */
	public static float speedModifier(double blocksPerTick, double movementAttribute) {
		if (movementAttribute <= 0.0001 || blocksPerTick <= 0) return 0;
		// Example: 0.0725 blocks per tick gives sqrt(0.025) ≈ 0.158, and with an attribute of 0.25
		// that gives ≈ 0.63.
		return (float) (Math.sqrt(blocksPerTick / 2.9) / movementAttribute);
	}

	// ---- panic flee ----

	/** Classic smoothstep between two edges. */
	public static float smoothstep(float e0, float e1, float x) {
		float t = clamp01((x - e0) / (e1 - e0));
		// Example: x halfway between the edges gives t = 0.5 and a result of 0.5.
		return t * t * (3 - 2 * t);
	}

	/**
	 * The flee factor 0..1. After a recent hit it ramps in at lower speeds;
	 * otherwise, where {@code ungatedAllowed}, only at high speed.
	 */
	public static float flee(float speedModifier, boolean recentlyHurt, boolean ungatedAllowed) {
		float gated = recentlyHurt ? smoothstep(0.35F, 1.0F, speedModifier) : 0F;
		float ungated = ungatedAllowed ? smoothstep(1.3F, 1.9F, speedModifier) : 0F;
		// Example: a speed modifier of 0.675 after a hit gives 0.5; without a hit it gives 0 below
		// 1.3.
		return Math.max(gated, ungated);
	}

	/** Moves {@code current} 35 % of the way toward {@code target}. */
	public static float approach(float current, float target) {
		// Called once per tick, this closes 35 % of the gap each tick: 0 → 0.35 → 0.5775 toward 1.
		return current + (target - current) * 0.35F;
	}
}
