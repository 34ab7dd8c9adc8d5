package dev.zallavik.aot.client.odm;

public final class RadialMath {
    /** Number of slots on the wheel. */
    public static final int COUNT = 6;
    /** Returned when the cursor is in the center disc or no slot applies. */
    public static final int CENTER = -1;

    /** Radius of the center disc as a fraction of the flower radius. */
    private static final double CENTER_RATIO = 0.30;
    /**
     * Extra angle a held slot keeps beyond its sector, so small jitter near a
     * boundary does not flip to the neighbouring slot.
     */
    private static final double HYSTERESIS_DEGREES = 3.0;

    private RadialMath() {}

    public static int select(double x, double y, double flowerRadius, int previous) {
        if (!Double.isFinite(x) || !Double.isFinite(y)
                || !Double.isFinite(flowerRadius) || flowerRadius <= 0.0) return CENTER;
        double distance = Math.hypot(x, y);
        if (distance < flowerRadius * CENTER_RATIO) return CENTER;
        // The angle runs clockwise from screen-up with y growing downward. Slot i is centered at i
        // × 60°, so 95° falls in slot 2 (90° to 150°).
        double angle = normalize(Math.toDegrees(Math.atan2(x, -y)));
        // A held slot is kept while the cursor stays within 33° of its center, which smooths
        // jitter at sector edges.
        if (previous >= 0 && previous < COUNT && distance >= flowerRadius * (CENTER_RATIO - 0.04)
                && angularDistance(angle, previous * 60.0) <= 30.0 + HYSTERESIS_DEGREES) return previous;
        return (int) Math.floor((angle + 30.0) / 60.0) % COUNT;
    }

    /**
     * Returns CENTER for an out-of-range index, a null or short array, or an unavailable slot.
     */
    public static int availableOnly(int candidate, boolean[] available) {
        return candidate >= 0 && candidate < COUNT && available != null
                && candidate < available.length && available[candidate] ? candidate : CENTER;
    }

    private static double normalize(double angle) {
        return ((angle % 360.0) + 360.0) % 360.0;
    }

    /**
     * Shortest way round the circle; for example, 350° and 10° are 20° apart.
     */
    private static double angularDistance(double a, double b) {
        double d = Math.abs(normalize(a) - normalize(b));
        return Math.min(d, 360.0 - d);
    }
}
