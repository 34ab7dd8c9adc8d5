package dev.zallavik.aot.odm;

/** Horizontal movement rules for the spin pass: keeps at least the saved speed along the pass
 *  direction and flags velocities that have turned too far away from it. */
public final class SpinPassMotion {
	public record Horizontal(double x, double z) {
		public double speed() { return Math.hypot(x, z); }
	}

	private SpinPassMotion() {
	}

	public static Horizontal maintain(double x, double z, double launchSpeed,
			double targetX, double targetZ, double distanceAhead,
			int remainingTicks, boolean allowAcceleration) {
		double aim = Math.hypot(targetX, targetZ);
		// With no aim direction or no ticks left, the velocity passes through unchanged.
		if (aim < 1.0E-8 || remainingTicks <= 0) return new Horizontal(x, z);
		double ux = targetX / aim, uz = targetZ / aim;
		double speed = Math.hypot(x, z);
		// Below the saved speed, the velocity is redirected along the aim, and any sideways part
		// is dropped.
		if (speed + 1.0E-8 < launchSpeed) {
			x = ux * launchSpeed;
			z = uz * launchSpeed;
			speed = launchSpeed;
		}

		// Slow passes with the target still ahead get a capped boost to cover the distance in time.
		if (allowAcceleration && launchSpeed * 20.0 < 8.0 && distanceAhead > 0.0) {
			double need = Math.min((distanceAhead + 4.0) / remainingTicks * 1.30, 0.60);
			if (need > speed) {
				speed = need;
				x = ux * speed;
				z = uz * speed;
			}
		}
		return new Horizontal(x, z);
	}

	public static boolean changedDirectionTooFar(double x, double z, double targetX, double targetZ) {
		double speed = Math.hypot(x, z), target = Math.hypot(targetX, targetZ);
		// A cosine below 0.5 means the velocity is more than 60 degrees off the target direction.
		return speed > 1.0E-6 && target > 1.0E-6
				&& (x * targetX + z * targetZ) / (speed * target) < 0.5;
	}
}
