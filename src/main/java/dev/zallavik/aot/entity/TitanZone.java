package dev.zallavik.aot.entity;

import java.util.Locale;

/**
 * Hit zones of a titan, each with a damage multiplier and a wound duration in ticks.
 */
public enum TitanZone {
    /**
     * Wound ticks: 600 is 30 seconds and 200 is 10 seconds.
     */
    NAPE(TitanRules.NAPE_MULTIPLIER, TitanRules.WOUND_TICKS),
    EYES(TitanRules.EYES_MULTIPLIER, TitanRules.BLIND_TICKS),
    MOUTH(1.0F, TitanRules.WOUND_TICKS),
    HAND_L(TitanRules.JOINT_MULTIPLIER, TitanRules.WOUND_TICKS),
    HAND_R(TitanRules.JOINT_MULTIPLIER, TitanRules.WOUND_TICKS),
    ARM_L(TitanRules.JOINT_MULTIPLIER, TitanRules.WOUND_TICKS),
    ARM_R(TitanRules.JOINT_MULTIPLIER, TitanRules.WOUND_TICKS),
    LEG_L(TitanRules.JOINT_MULTIPLIER, TitanRules.WOUND_TICKS),
    LEG_R(TitanRules.JOINT_MULTIPLIER, TitanRules.WOUND_TICKS),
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
