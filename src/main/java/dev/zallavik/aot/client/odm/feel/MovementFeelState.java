package dev.zallavik.aot.client.odm.feel;

/**
 * Speed-line, piercing and gas-propulsion state, advanced once per client tick.
 */
public final class MovementFeelState {
	private int memory;
	private double previous;
	private double lines;
	private double piercing;
	private double propulsion;

	/**
	 * One tick where gas eligibility equals {@code eligible}.
	 * {@code displacement} is in blocks per tick.
	 */
	public void tick(boolean eligible, boolean hook, double displacement,
			boolean special, boolean latched, boolean boosting) {
		// A single flag gates the lines, piercing and propulsion alike.
		tick(eligible, hook, displacement, special, latched, boosting, eligible);
	}

	/**
	 * One tick: {@code eligible} gates the lines and piercing,
	 * {@code propulsionEligible} gates the gas propulsion.
	 */
	public void tick(boolean eligible, boolean hook, double displacement,
			boolean special, boolean latched, boolean boosting,
			boolean propulsionEligible) {
		// propulsion follows "latched and boosting", dropping to 0 when not eligible.
		propulsion = propulsionEligible
				? propulsion + ((boosting && latched ? 1 : 0) - propulsion) * FeelTuning.PROPULSION_FILTER
				: 0.0D;
		if (!eligible) {
			memory = 0;
			piercing = 0.0D;
			this.lines = 0.0D;
			previous = 0.0D;
			return;
		}
		// lines keep going for 30 ticks after the last hook.
		if (hook) {
			// The tick that sees the hook sets 30 without decrementing it. After release the lines
			// stay tethered for 30 more ticks, counting memory 30 down to 1.
			memory = FeelTuning.HOOK_MEMORY_TICKS;
		}
		boolean tethered = hook || memory > 0;
		if (!hook && memory > 0) {
			memory--;
		}
		// Stored before the update, so intensity() blends from last tick's value to this one.
		previous = lines;
		double target = tethered ? speedTarget(displacement) : 0.0D;
		// smoothed toward the target.
		lines += (target - lines) * FeelTuning.LINE_FILTER;
		// cut the asymptotic tail.
		if (!tethered || lines < FeelTuning.RESIDUE_CUTOFF) {
			lines = 0.0D;
		}
		// rises faster than it decays.
		piercing += ((special ? 1 : 0) - piercing) * (special ? FeelTuning.PIERCING_ENTER : FeelTuning.PIERCING_EXIT);
		if (piercing < 0.01D) {
			piercing = 0.0D;
		}
	}

	/** Line target from speed: starts above 0.8, full at 3.0, clamped to [0, 1]. */
	public static double speedTarget(double displacementPerTick) {
		// Example: 1.9 blocks per tick gives (1.9 − 0.8) / 2.2 = 0.5.
		return Math.clamp((displacementPerTick - FeelTuning.SPEED_START) / 2.2D, 0.0D, 1.0D);
	}

	/** Tick-interpolated line intensity in [0, 1]. */
	public double intensity(float partialTick) {
		return previous + (lines - previous) * partialTick;
	}

	/** Smoothed piercing level in [0, 1]. */
	public double piercing() {
		return piercing;
	}

	/** Gas is emitted while latched and boosting once propulsion has built up. */
	public boolean emitsGas(boolean latched, boolean boosting) {
		// Propulsion moves 15% toward 1 per tick, so it passes 0.1 on the first latched, boosting
		// tick (0 → 0.15).
		return latched && boosting && propulsion > FeelTuning.GAS_THRESHOLD;
	}

	public void reset() {
		memory = 0;
		propulsion = 0.0D;
		piercing = 0.0D;
		lines = 0.0D;
		previous = 0.0D;
	}
}
