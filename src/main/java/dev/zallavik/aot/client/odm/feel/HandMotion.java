package dev.zallavik.aot.client.odm.feel;

/** Per-hand pose angles driven by the gear state. */
public final class HandMotion {
	// Eased hand response states in [0,1]; phase runs the cut swing from 0 to 1.
	private double shot;
	private double latch;
	private double boost;
	private double block;
	/**
	 * Phase starts at 1, which counts as a finished swing, so nothing plays until cut() or
	 * charging.
	 */
	private double phase = 1, oldShot, oldLatch, oldBoost, oldBlock, oldPhase = 1;
	private boolean wasFlying;

	/**
	 * Setting oldPhase too keeps the frame from interpolating backward from 1 to 0.
	 */
	public void cut() { oldPhase = phase = 0; } // restart the cut swing

	/**
	 * Copying current into old makes angles() return the same pose for any delta.
	 */
	public void hold() { oldShot = shot; oldLatch = latch; oldBoost = boost; oldBlock = block; oldPhase = phase; }

	public void tick(boolean flying, boolean anchored, boolean boosting,
			boolean charging, boolean blocking) {
		// Snapshot first so angles() interpolates from the previous tick.
		oldShot = shot; oldLatch = latch; oldBoost = boost; oldBlock = block; oldPhase = phase;
		// Restart the shot pose when flight begins; otherwise ease toward the flying state.
		if (flying && !wasFlying) shot = 0;
		if (flying) shot += (1.0 - shot) * FeelTuning.SHOT_RISE;
		else shot += (0.0 - shot) * (anchored ? FeelTuning.LATCH_RELEASE : FeelTuning.SHOT_DECAY);
		latch += ((anchored ? 1 : 0) - latch) * (anchored ? FeelTuning.LATCH_RISE : FeelTuning.LATCH_RELEASE);
		boost += ((boosting ? 1 : 0) - boost) * FeelTuning.HAND_BOOST;
		block += ((blocking ? 1 : 0) - block) * FeelTuning.BLOCK_FILTER;
		// Cut phase: charging holds at the wind-up, releasing plays the swing.
		if (charging && phase >= 1) oldPhase = phase = 0;
		else if (charging) phase = Math.min(FeelTuning.CUT_PREP_END, phase + FeelTuning.CUT_CHARGE_STEP);
		else phase = Math.min(1.0, phase + FeelTuning.CUT_PHASE_STEP);
		wasFlying = flying;
	}

	private static double lerp(double a, double b, double t) { return a + (b - a) * t; }

	/** Pitch, yaw and roll offsets in degrees; side mirrors yaw and roll per hand. */
	public double[] angles(double delta, int side) {
		double s = PoseMachine.easeOut(lerp(oldShot, shot, delta));
		double l = PoseMachine.easeOut(lerp(oldLatch, latch, delta));
		double b = lerp(oldBoost, boost, delta);
		double guard = lerp(oldBlock, block, delta);
		double p = lerp(oldPhase, phase, delta);
		double cutPitch;
		double hit;
		// Three stages: wind-up to -30° with a small extra dip, sweep to 42°, then ease back to 0.
		// At p = 0.30 and p = 0.65 adjacent stages give the same pitch, so there is no jump.
		if (p < FeelTuning.CUT_PREP_END) {
			double w = p / FeelTuning.CUT_PREP_END;
			cutPitch = FeelTuning.CUT_PREP_PITCH * PoseMachine.smoothstep(w)
					- Math.sin(Math.PI * w) * FeelTuning.CUT_ELASTIC_ANTICIPATION;
			hit = 0;
		} else if (p < FeelTuning.CUT_SWEEP_END) {
			hit = PoseMachine.easeOut((p - FeelTuning.CUT_PREP_END) / (FeelTuning.CUT_SWEEP_END - FeelTuning.CUT_PREP_END));
			cutPitch = lerp(FeelTuning.CUT_PREP_PITCH, FeelTuning.CUT_HIT_PITCH, hit);
		} else {
			hit = 1 - PoseMachine.easeOut((p - FeelTuning.CUT_SWEEP_END) / (1 - FeelTuning.CUT_SWEEP_END));
			cutPitch = FeelTuning.CUT_HIT_PITCH * hit;
		}
		return new double[] {
				FeelTuning.SHOT_PITCH * s + FeelTuning.LATCH_PITCH * l + cutPitch + FeelTuning.BLOCK_PITCH * guard,
				side * (FeelTuning.LATCH_YAW * l + FeelTuning.CUT_YAW * hit + FeelTuning.BLOCK_YAW * guard),
				side * ((FeelTuning.LATCH_ROLL + FeelTuning.LATCH_ROLL * b) * l
						+ FeelTuning.CUT_ROLL * hit + FeelTuning.BLOCK_ROLL * guard) };
	}
}
