package dev.zallavik.aot.block;

/**
 * Gas geyser constants and the mapping from a gas quantity to its visual level.
 */
public final class GeyserRules {
    public static final int CAPACITY = 4000;
    /** Above this quantity the visual level is 3. */
    public static final int FULL_THRESHOLD = 3000;
    /** Above this quantity the visual level is 2. */
    public static final int MEDIUM_THRESHOLD = 1600;
    public static final int REGEN_TICKS = 240;
    public static final int REVIEW_TICKS = 600;
    public static final int MIN_MOUNTAIN_Y = 120;
    public static final float HARDNESS = 50.0F;
    public static final float BLAST_RESISTANCE = 1200.0F;
    /** Ticks between plume emissions. */
    public static final int EMISSION_INTERVAL = 5;
    /** Upward speed of plume particles. */
    public static final double RISE_SPEED = 0.07;

    /**
     * These tables are indexed by visual level 0 to 3; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] HEIGHT = {0, 20, 40, 64};
    private static final int[] DENSITY = {0, 1, 2, 3};
    private static final int[] LIFETIME = {0, 160, 260, 380};

    private GeyserRules() {
    }

    public static int clamp(int quantity) {
        // Negative quantities become 0 and anything above 4000 becomes 4000.
        return Math.clamp(quantity, 0, CAPACITY);
    }

    /** Visual level 0-3 for a gas quantity. */
    public static int level(int quantity) {
        // The thresholds are exclusive: 3000 gives 2, 3001 gives 3, 1600 gives 1, and 0 or below
        // gives 0.
        return quantity > FULL_THRESHOLD ? 3
                : quantity > MEDIUM_THRESHOLD ? 2 : quantity > 0 ? 1 : 0;
    }

    public static int height(int level) {
        return HEIGHT[level];
    }

    public static int density(int level) {
        return DENSITY[level];
    }

    public static int lifetime(int level) {
        return LIFETIME[level];
    }
}
