package dev.zallavik.aot.entity;

import java.util.Locale;

/**
 * Hit zones of a titan, each with a damage multiplier and a wound duration in ticks.
 */
public enum TitanZone {
    /**
     * Wound ticks: 600 is 30 seconds and 200 is 10 seconds.
     */
    NAPE(5.0F, 600),
    EYES(1.5F, 200),
    MOUTH(1.0F, 600),
    HAND_L(1.2F, 600),
    HAND_R(1.2F, 600),
    ARM_L(1.2F, 600),
    ARM_R(1.2F, 600),
    LEG_L(1.2F, 600),
    LEG_R(1.2F, 600),
    /** Fallback zone; never wounded. */
    BODY(1.0F, 0);

    public final float multiplier;
    public final int woundTicks;

    TitanZone(float multiplier, int woundTicks) {
        this.multiplier = multiplier;
        this.woundTicks = woundTicks;
    }

    /** Bit flag for this zone. */
    public int bit() {
        // One bit per ordinal; the 10 zones use bits 0 to 9. Reordering or inserting constants
        // shifts the bits, so masks built under the old order would name other zones.
        return 1 << ordinal();
    }

    /** Whether this zone can be chosen as a lock zone; mouth and body cannot. */
    public boolean lockSelectable() {
        return this != MOUTH && this != BODY;
    }

    /** Lang key of the zone's name for the lock HUD. */
    public String lockTranslationKey() {
        return "kiwy_aot.odm.lock_zone." + name().toLowerCase(Locale.ROOT);
    }

    /** The hand zone for the given side. */
    public static TitanZone hand(boolean left) {
        return left ? HAND_L : HAND_R;
    }

    /** The arm zone for the given side. */
    public static TitanZone arm(boolean left) {
        return left ? ARM_L : ARM_R;
    }

    /** The leg zone for the given side. */
    public static TitanZone leg(boolean left) {
        return left ? LEG_L : LEG_R;
    }
}
