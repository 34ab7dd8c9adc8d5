/*
 * Scales a unit count clamped to 0..1000 onto 0..1; 250 gives 0.25.
 */
package dev.zallavik.aot.harness;

public final class GasLevel {
    private GasLevel() {
    }

    public static float normalized(final int units) {
        return Math.clamp(units, 0, 1000) / 1000.0F;
    }
}
