package dev.zallavik.aot.odm;

/** A guided strike runs the strike before the lunge. */
public final class OdmStrikeOrder {
    private OdmStrikeOrder() {
    }

    /**
     * The lunge runs only after the strike returns; if the strike throws, the lunge is skipped.
     */
    public static void guided(Runnable strike, Runnable lunge) {
        strike.run();
        lunge.run();
    }
}
