package dev.zallavik.aot.odm;

/**
 * Tuning values for ODM movement and combat in one place: speeds in blocks per tick unless noted,
 * durations in ticks, distances in blocks.
 */
public final class OdmRules {
    /** Gas capacity in units. */
    public static final int MAX_GAS = 1000;

    /** Gas used per tick of boost. */
    public static final double BOOST_GAS_PER_TICK = 0.3157894736842105;

    /** Gas cost of a dash. */
    public static final int DASH_GAS = 19;

    /** Gas cost of a wall hook. */
    public static final int WALL_GAS = 13;

    /** Gas cost of a cushioned landing. */
    public static final int CUSHION_GAS = 13;

    /** Maximum hook range. */
    public static final double HOOK_RANGE = 60.0;

    /** Maximum wall hook range. */
    public static final double WALL_RANGE = 30.0;

    /** Dash speed. */
    public static final double DASH_SPEED = 1.7;

    /** Dash duration in the air. */
    public static final int DASH_TICKS_AIR = 5;
    /** Dash duration off a wall. */
    public static final int DASH_TICKS_WALL = 3;

    /** Maximum upward dash pitch in degrees. */
    public static final float DASH_MAX_PITCH_UP = 25.0f;

    public static final int DASH_COOLDOWN_TICKS = 12;

    public static final double CUSHION_HEIGHT = 3.0;

    /** Fraction of fall damage taken on a roll. */
    public static final float ROLL_DAMAGE_FACTOR = 0.2f;

    /** Gas cost of a landing. */
    public static final int LANDING_GAS = 6;

    /** Base blade damage, scaled by {@link #bladeMultiplier}. */
    public static final float BLADE_BASE_DAMAGE = 6.0f;

    /** Melee damage. */
    public static final float MELEE_DAMAGE = 6.0f;

    /** Window in ticks for chaining cuts into a combo. */
    public static final int COMBO_WINDOW_TICKS = 25;
    /** Damage factor of the combo finisher. */
    public static final float COMBO_FINISHER = 1.5f;

    /** Fraction of damage taken while guarding. */
    public static final float GUARD_DAMAGE_TAKEN = 0.1f;
    /** Damage reduction when blocking. */
    public static final float BLOCK_REDUCTION = 0.9f;
    public static final int PARRY_TICKS = 8;
    /**
     * The stun lasts five times the 8-tick parry window.
     */
    public static final int PARRY_STUN_TICKS = 40;

    /** Window in ticks for a perfect dodge. */
    public static final int PERFECT_DODGE_TICKS = 8;

    /** Parry window in ticks against projectiles. */
    public static final int PROJECTILE_PARRY_TICKS = 10;

    /** Speed factor of a reflected projectile. */
    public static final double REFLECT_SPEEDUP = 1.2;

    /** Dodge: horizontal speed, lift, invulnerability and cooldown. */
    public static final double DODGE_SPEED = 0.95;
    public static final double DODGE_LIFT = 0.18;
    public static final int DODGE_IFRAME_TICKS = 8;
    public static final int DODGE_COOLDOWN_TICKS = 16;
    /** Gas cost of an ODM dodge: half a dash. */
    public static final int ODM_DODGE_GAS = DASH_GAS / 2;    // 9
    /** ODM dodge speed, faster than the plain dodge. */
    public static final double ODM_DODGE_SPEED = 1.32;
    public static final int ODM_DODGE_WINDOW_TICKS = 12;   // 0.6 s
    /** Cooldown of the ODM parry. */
    public static final int ODM_PARRY_COOLDOWN = 20;    // 1 s
    /** Counter window in ticks. */
    public static final int COUNTER_WINDOW_TICKS = 20;
    public static final double CONSUMABLE_MAX_SPEED = 0.08;
    /** Bounds of the blade speed multiplier. */
    public static final float BLADE_MIN_MULTIPLIER = 1.25f;
    public static final float BLADE_MAX_MULTIPLIER = 3.00f;
    /** Blade reach. */
    public static final double BLADE_REACH = 5.0;
    /** Reach of a plain cut. */
    public static final double CUT_REACH = 3.2;

    /**
     * Maximum range of a guided strike.
     */
    public static final double GUIDED_RANGE = 10.0;

    /** Speed in blocks per second from which a cut has momentum. */
    public static final double MOMENTUM_SPEED = 7.0;

    /** Maximum distance between the two targets of a pair. */
    public static final double PAIR_MAX_GAP = 4.0;

    /**
     * Maximum depth difference between the two targets of a pair.
     */
    public static final double PAIR_MAX_DEPTH = 3.0;

    /**
     * Marker cone angle in degrees.
     */
    public static final double MARKER_DEGREES = 10.0;
    /**
     * Dive cone angle in degrees.
     */
    public static final double DIVE_CONE_DEGREES = 50.0;

    /** Rebound window in ticks after an impact. */
    public static final int REBOUND_WINDOW_TICKS = 8;
    /** Upward rebound speed. */
    public static final double REBOUND_UP = 0.85;
    /** Fraction of lateral speed kept on a rebound. */
    public static final double REBOUND_KEEP = 0.70;

    /** Zip speed toward the anchor. */
    public static final double ZIP_SPEED = 1.61;
    /** Distance to the target at which a zip strikes. */
    public static final double ZIP_STRIKE_DISTANCE = 3.5;
    /** Maximum zip duration. */
    public static final int ZIP_MAX_TICKS = 30;

    /** Blade sweep: radius, interval, damage and gas cost. */
    public static final double SWEEP_RADIUS = 3.5;
    public static final int SWEEP_INTERVAL_TICKS = 10;     // 0.5 s
    public static final float SWEEP_DAMAGE = 0.6f;
    public static final int SWEEP_GAS = 6;

    public static final int CUT_COOLDOWN_TICKS = 10;    // 0.5 s
    /**
     * Charge ticks needed for a dash cut.
     */
    public static final int DASH_CUT_CHARGE_TICKS = 10;
    /** Uses until the blade is broken. */
    public static final int BLADE_HITS = 50;
    /** Use thresholds for the chipped, cracked and broken blade states. */
    public static final int BLADE_CHIPPED_AT = BLADE_HITS * 24 / 100;
    /**
     * Multiplying before dividing stops integer division from rounding the fraction to zero. With
     * 50 hits the thresholds are 12, 25 and 38.
     */
    public static final int BLADE_CRACKED_AT = BLADE_HITS * 50 / 100;
    public static final int BLADE_BROKEN_AT = BLADE_HITS * 76 / 100;

    /**
     * Window in ticks of a guided strike.
     */
    public static final int GUIDED_WINDOW_TICKS = 10;

    /** Blade use costs of a cut, a block and a dash cut. */
    public static final int CUT_COST = 1;
    public static final int BLOCK_COST = 2;
    public static final int DASH_CUT_COST = 2;

    /** Invulnerability ticks after a cut and after a spin hit. */
    public static final int CUT_IFRAME_TICKS = 6;
    public static final int SPIN_HIT_IFRAME_TICKS = 12;

    /**
     * Duration of a spin pass.
     */
    public static final int SPIN_PASS_TICKS = 10;

    /**
     * Spin pass follow-through distance.
     */
    public static final double SPIN_FOLLOW_THROUGH = 4.0;
    public static final double SPIN_FOLLOW_MAX_SPEED = 8.0;
    public static final double SPIN_FOLLOW_CAP_SPEED = 12.0;

    /** Invulnerability ticks after landing. */
    public static final int LANDING_IFRAME_TICKS = 20;    // 1.0 s

    /** Blade assist: gas per use and cooldown. */
    public static final int ASSIST_GAS = 6;
    public static final int ASSIST_COOLDOWN_TICKS = 20;    // 1.0 s
    /** Minimum speed for the blade assist. */
    public static final double ASSIST_MIN_SPEED = 0.15;

    private OdmRules() {
    }

    /**
     * Damage factor of a blade by its use count; 0 once it is used up.
     */
    public static float bladeStateFactor(int uses) {
        // The thresholds are tested from the highest down, so each range gets exactly one factor.
        // With 50 hits: 0–11 intact, 12–24 chipped, 25–37 cracked, 38–49 broken, and 50 or more
        // gives 0.
        if (uses >= BLADE_HITS) return 0.0f;
        if (uses >= BLADE_BROKEN_AT) return 0.55f;    // broken
        if (uses >= BLADE_CRACKED_AT) return 0.7f;    // cracked
        if (uses >= BLADE_CHIPPED_AT) return 0.85f;   // chipped
        return 1.0f;                                   // intact
    }

    /**
     * Blade damage multiplier from speed in blocks per second: 0.1 × bps, clamped to
     * [{@link #BLADE_MIN_MULTIPLIER}, {@link #BLADE_MAX_MULTIPLIER}].
     */
    public static float bladeMultiplier(double speedBps) {
        // Below 12.5 blocks per second the multiplier stays at 1.25, and above 30 it stays at 3.0;
        // at 20 it is 2.0.
        return (float) net.minecraft.util.Mth.clamp(speedBps * 0.1, BLADE_MIN_MULTIPLIER, BLADE_MAX_MULTIPLIER);
    }

    /** Gas as a percentage of {@link #MAX_GAS}. */
    public static int percent(int value) {
        // Float division keeps the fraction for rounding: 455 units give 45.5, which rounds to 46.
        // The result is not clamped, so a value above MAX_GAS reports more than 100.
        return Math.round(value * 100f / MAX_GAS);
    }

    /** Whether the vanilla attack input is taken over: only with input captured and a blade held. */
    public static boolean capturesVanillaAttack(boolean hotkeyDown, boolean bladeArmed) {
        return hotkeyDown && bladeArmed;
    }

    /**
     * Momentum: airborne and at least {@link #MOMENTUM_SPEED} blocks per second.
     */
    public static boolean momentum(boolean onGround, double horizontalBlocksPerTick) {
        // Blocks per tick are converted at 20 ticks per second, so 0.35 blocks per tick is exactly
        // the threshold and counts as momentum.
        return !onGround && horizontalBlocksPerTick * 20.0 >= MOMENTUM_SPEED;
    }

    /**
     * Whether two targets can be struck as a pair: within {@link #PAIR_MAX_GAP} and
     * {@link #PAIR_MAX_DEPTH}.
     */
    public static boolean pairable(double blockDistance, double depthDifference) {
        // Both bounds are inclusive.
        return blockDistance <= PAIR_MAX_GAP && depthDifference <= PAIR_MAX_DEPTH;
    }

    /**
     * A ground charge is ready after {@link #DASH_CUT_CHARGE_TICKS}, on the ground and with the flag unset.
     */
    public static boolean groundCharge(int chargeTicks, boolean onGround, boolean navLift) {
        // Exactly 10 charge ticks is enough.
        return chargeTicks >= DASH_CUT_CHARGE_TICKS && onGround && !navLift;
    }

    /**
     * Blade assist window: enough speed, not moving away, aimed at the target and close enough.
     */
    public static boolean assistWindow(double speed, double closing, double alignment, double gap) {
        // A closing value down to -0.1 still counts, so a slight drift apart does not close the
        // window. All bounds are inclusive.
        return speed >= ASSIST_MIN_SPEED && closing >= -0.1 && alignment >= 0.5 && gap <= 5.0;
    }

    /**
     * Guided marker colour: grey out of range, orange when the hit would kill, otherwise yellow when
     * slow and red when fast.
     */
    public static int guidedMarkerColor(double distance, double speed, float bladeFactor, float health) {
        // The range check comes first, so a target out of range is grey even when the hit would
        // kill it.
        if (distance > GUIDED_RANGE) {
            return 0x9E9E9E;
        }
        // Example: 20 blocks per second with an intact blade gives 6 × 2.0 × 1.0 = 12 damage,
        // which is orange against 12 health or less.
        float damage = BLADE_BASE_DAMAGE * bladeMultiplier(speed) * bladeFactor;
        if (damage >= health) {
            return 0xFFB000;
        }
        return speed < 5.0 ? 0xFFE600 : 0xE03131;
    }
}
