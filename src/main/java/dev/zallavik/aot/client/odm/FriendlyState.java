package dev.zallavik.aot.client.odm;

/**
 * Render-state data for the friendly-mob reactions, filled during extraction.
 */
public interface FriendlyState {

	/** Ticks into the flinch (0 = its start), &lt;0 when there is none. */
	float kiwy$flinch();

	/** Yaw toward the threat relative to the body (NaN = none). */
	float kiwy$flinchYaw();

	/** Flee factor 0..1. */
	float kiwy$flee();

	/**
	 * One setter writes all three values together; extract calls it on every path.
	 */
	void kiwy$setFriendly(float flinch, float flinchYaw, float flee);
}
