/*
 * Holds fixed rotation tables in degrees for named body poses, grouped into phase, end, mid and
 * parry poses, plus a few scalar tuning values. Each non-parry table has six rows of three
 * numbers, one row per body part, while the three parry tables carry eight rows. Left-hand tables
 * mirror their right-hand twins, and several phase and end tables copy each other's values so one
 * motion ends where its partner begins. SLASH_UP_MID refers to the same array object as
 * SLASH_DOWN_MID, so writing into either changes both. The class holds only static data and cannot
 * be instantiated.
 */
package dev.zallavik.aot.client.odm.feel;

/**
 * Authored pose tables and tuning constants.
 *
 * <p>Each table row is one body part's rotation; rotations are degrees.
 */
public final class PoseTuning {

    /**
     * The private constructor blocks instances, so the tables are only reachable as static fields.
     */
    private PoseTuning() {}

    // === Phase arrays ===

    public static final double[][] HOOK_DOUBLE = {
            {-13.0, 0.0, 0.0},
            {3.0, 0.0, 0.0},
            {-125.0, 26.0, 15.0},
            {-125.0, -26.0, -15.0},
            {17.0, 0.0, 5.0},
            {17.0, 0.0, -5.0}
    };

    /**
     * HOOK_LEFT mirrors this table: rows 2 and 3 trade places, rows 4 and 5 trade places, and the
     * second and third values of every row are negated. For example, row 2 here, {-115, 23, 36},
     * becomes row 3 there, {-115, -23, -36}. ORBIT, ORBIT_BOOST, ORBIT_DOUBLE and SPIN follow the
     * same rule, so editing one side needs the matching edit on the other.
     */
    public static final double[][] HOOK_RIGHT = {
            {0.0, -21.0, 0.0},
            {-10.0, -10.0, 2.0},
            {-115.0, 23.0, 36.0},
            {47.0, -39.0, -61.0},
            {-2.0, -10.0, 5.0},
            {1.0, 10.0, -5.0}
    };

    public static final double[][] FLY_DOUBLE = {
            {-25.0, 0.0, 0.0},
            {1.5, 0.0, 0.0},
            {43.0, 17.0, 25.0},
            {43.0, -17.0, -25.0},
            {43.5, -2.0, 6.5},
            {31.0, 1.0, -4.5}
    };

    /**
     * Row 0 here, {-24, 5, 11}, mirrors to ORBIT_LEFT row 0, {-24, -5, -11}, and row 1's 0.5
     * becomes -0.5. Rows 0 and 1 are mirrored in place rather than swapped.
     */
    public static final double[][] ORBIT_RIGHT = {
            {-24.0, 5.0, 11.0},
            {0.0, 0.0, 0.5},
            {40.0, 28.5, 4.5},
            {38.0, 1.0, -25.5},
            {40.0, 9.5, -7.5},
            {29.5, 8.5, -19.0}
    };

    /**
     * These scalars are bare numbers with no row structure. The class doc treats rotations as
     * degrees, and the LAND_HEAD pair runs from 13 to 50.
     */
    public static final double LOOP_ARM_AMPLITUDE = 1.2;
    public static final double LOOP_TORSO_AMPLITUDE = 1.5;
    public static final double LAND_HEAD_START = 13.0;
    public static final double LAND_HEAD_END = 50.0;
    public static final double ORBIT_HEAD_PITCH = -5.0;
    public static final double ORBIT_HEAD_ROLL = 8.0;

    /**
     * Same layout and mirror rule as ORBIT_RIGHT, with larger angles in most rows, such as row 2
     * going from 40 to 54.5 in its first value.
     */
    public static final double[][] ORBIT_RIGHT_BOOST = {
            {-33.5, 7.5, 13.0},
            {0.0, 0.0, 0.0},
            {54.5, 16.0, 16.0},
            {52.5, -3.5, -16.0},
            {43.5, 16.5, -15.0},
            {29.5, 12.5, -25.0}
    };

    public static final double[][] ORBIT_DOUBLE_RIGHT = {
            {20.0, -4.0, -9.0},
            {0.0, 0.0, 0.0},
            {44.0, 17.0, 23.0},
            {44.0, -17.0, -23.0},
            {42.0, 8.5, -5.0},
            {29.0, 7.0, -14.5}
    };

    public static final double[][] FALL = {
            {23.0, 0.0, 0.0},
            {1.5, 0.0, 0.0},
            {53.5, 2.0, 32.5},
            {51.5, -3.5, -34.0},
            {-12.5, 2.0, 5.5},
            {13.5, 1.0, -3.0}
    };

    /**
     * Rows 1 to 3 match FALL exactly. Only row 0, -31.5 against 23, and rows 4 and 5 differ, so a
     * blend between the two moves only those rows.
     */
    public static final double[][] RISE = {
            {-31.5, 0.0, 0.0},
            {1.5, 0.0, 0.0},
            {53.5, 2.0, 32.5},
            {51.5, -3.5, -34.0},
            {15.0, 2.0, 5.0},
            {41.5, 1.0, -3.0}
    };

    /**
     * The third values of rows 2 and 3, 137 and -137, are the largest in that column of any phase
     * table.
     */
    public static final double[][] LAND = {
            {23.0, 0.0, 0.0},
            {0.0, 0.0, 0.0},
            {81.0, 36.0, 137.0},
            {45.0, -36.0, -137.0},
            {62.0, 0.0, 5.0},
            {35.0, 0.0, -5.0}
    };

    public static final double[][] PERCH = {
            {22.0, 21.0, 8.0},
            {0.0, 0.0, 0.0},
            {67.0, -20.0, 62.0},
            {36.0, -49.5, -42.5},
            {37.5, -7.0, 13.0},
            {15.5, -8.0, -7.0}
    };

    public static final double[][] SLASH_DOWN = {
            {-10.0, 0.0, 0.0},
            {0.0, 0.0, 0.0},
            {-218.0, 12.0, 15.0},
            {-218.0, -12.0, -15.0},
            {18.0, 0.0, 0.0},
            {25.0, 0.0, 0.0}
    };

    public static final double[][] SPIN_RIGHT = {
            {0.0, -22.0, 0.0},
            {0.0, 10.0, 0.0},
            {-115.0, 15.0, 130.0},
            {-155.0, -15.0, -155.0},
            {17.0, 25.0, 0.0},
            {40.0, -25.0, 0.0}
    };

    /**
     * This table is derived from HOOK_RIGHT by the mirror rule, so keep the two tables in step.
     */
    public static final double[][] HOOK_LEFT = {
            {0.0, 21.0, 0.0},
            {-10.0, 10.0, -2.0},
            {47.0, 39.0, 61.0},
            {-115.0, -23.0, -36.0},
            {1.0, -10.0, 5.0},
            {-2.0, 10.0, -5.0}
    };

    public static final double[][] ORBIT_LEFT = {
            {-24.0, -5.0, -11.0},
            {0.0, 0.0, -0.5},
            {38.0, -1.0, 25.5},
            {40.0, -28.5, -4.5},
            {29.5, -8.5, 19.0},
            {40.0, -9.5, 7.5}
    };

    public static final double[][] ORBIT_LEFT_BOOST = {
            {-33.5, -7.5, -13.0},
            {0.0, 0.0, 0.0},
            {52.5, 3.5, 16.0},
            {54.5, -16.0, -16.0},
            {29.5, -12.5, 25.0},
            {43.5, -16.5, 15.0}
    };

    public static final double[][] ORBIT_DOUBLE_LEFT = {
            {20.0, 4.0, 9.0},
            {0.0, 0.0, 0.0},
            {44.0, 17.0, 23.0},
            {44.0, -17.0, -23.0},
            {29.0, -7.0, 14.5},
            {42.0, -8.5, 5.0}
    };

    /**
     * These values equal FLY_DOUBLE row for row, but they form a separate array, so changing one
     * leaves the other as it is.
     */
    public static final double[][] FLY_DOUBLE_BOOST = {
            {-25.0, 0.0, 0.0},
            {1.5, 0.0, 0.0},
            {43.0, 17.0, 25.0},
            {43.0, -17.0, -25.0},
            {43.5, -2.0, 6.5},
            {31.0, 1.0, -4.5}
    };

    /**
     * The values equal ORBIT_DOUBLE_RIGHT, but this is its own array, not a shared reference.
     */
    public static final double[][] ORBIT_DOUBLE_RIGHT_BOOST = {
            {20.0, -4.0, -9.0},
            {0.0, 0.0, 0.0},
            {44.0, 17.0, 23.0},
            {44.0, -17.0, -23.0},
            {42.0, 8.5, -5.0},
            {29.0, 7.0, -14.5}
    };

    /**
     * The values equal ORBIT_DOUBLE_LEFT and keep the mirror relation with
     * ORBIT_DOUBLE_RIGHT_BOOST.
     */
    public static final double[][] ORBIT_DOUBLE_LEFT_BOOST = {
            {20.0, 4.0, 9.0},
            {0.0, 0.0, 0.0},
            {44.0, 17.0, 23.0},
            {44.0, -17.0, -23.0},
            {29.0, -7.0, 14.5},
            {42.0, -8.5, 5.0}
    };

    public static final double[][] SPIN_LEFT = {
            {0.0, 22.0, 0.0},
            {0.0, -10.0, 0.0},
            {-155.0, 15.0, 155.0},
            {-115.0, -15.0, -130.0},
            {40.0, 25.0, 0.0},
            {17.0, -25.0, 0.0}
    };

    public static final double[][] SLASH_UP = {
            {35.0, 0.0, 0.0},
            {0.0, 0.0, 0.0},
            {64.0, 12.0, 15.0},
            {77.0, -12.0, -15.0},
            {-30.0, 0.0, 0.0},
            {-43.0, 0.0, 0.0}
    };

    // === End poses ===

    public static final double[][] HOOK_DOUBLE_END = {
            {-13.0, 0.0, 0.0},
            {3.0, 0.0, 0.0},
            {-116.0, 12.0, 12.0},
            {-116.0, -12.0, -12.0},
            {17.0, 0.0, 5.0},
            {17.0, 0.0, -5.0}
    };

    /**
     * Row 0's second value eases from -21 in HOOK_RIGHT to -14, and rows 4 and 5 carry the same
     * values as HOOK_LEFT's rows 4 and 5.
     */
    public static final double[][] HOOK_RIGHT_END = {
            {0.0, -14.0, 0.0},
            {-10.0, -10.0, 2.0},
            {-50.0, -7.0, 42.0},
            {54.0, -39.0, -61.0},
            {1.0, -10.0, 5.0},
            {-2.0, 10.0, -5.0}
    };

    public static final double[][] LAND_END = {
            {15.0, 0.0, 0.0},
            {0.0, 0.0, 0.0},
            {-41.0, 17.0, 4.0},
            {10.0, 10.0, -28.0},
            {27.0, 0.0, 5.0},
            {48.0, 0.0, -5.0}
    };

    /**
     * The values equal SLASH_UP, so the downward slash ends in the upward slash's phase pose.
     * SLASH_UP_END likewise equals SLASH_DOWN.
     */
    public static final double[][] SLASH_DOWN_END = {
            {35.0, 0.0, 0.0},
            {0.0, 0.0, 0.0},
            {64.0, 12.0, 15.0},
            {77.0, -12.0, -15.0},
            {-30.0, 0.0, 0.0},
            {-43.0, 0.0, 0.0}
    };

    /**
     * Row 0's second value of 360 is a full turn. SPIN_LEFT_END holds -360 in that slot, so the
     * two spin directions stay mirrored.
     */
    public static final double[][] SPIN_RIGHT_END = {
            {0.0, 360.0, 0.0},
            {0.0, 0.0, 0.0},
            {0.0, 15.0, 90.0},
            {-40.0, -15.0, -115.0},
            {9.0, 0.0, 0.0},
            {22.0, 0.0, 0.0}
    };

    public static final double[][] HOOK_LEFT_END = {
            {0.0, 14.0, 0.0},
            {-10.0, 10.0, -2.0},
            {54.0, 39.0, 61.0},
            {-50.0, 7.0, -42.0},
            {-2.0, -10.0, 5.0},
            {1.0, 10.0, -5.0}
    };

    public static final double[][] SPIN_LEFT_END = {
            {0.0, -360.0, 0.0},
            {0.0, 0.0, 0.0},
            {-40.0, 15.0, 115.0},
            {0.0, -15.0, -90.0},
            {22.0, 0.0, 0.0},
            {9.0, 0.0, 0.0}
    };

    /**
     * The values equal SLASH_DOWN, closing the loop with SLASH_DOWN_END.
     */
    public static final double[][] SLASH_UP_END = {
            {-10.0, 0.0, 0.0},
            {0.0, 0.0, 0.0},
            {-218.0, 12.0, 15.0},
            {-218.0, -12.0, -15.0},
            {18.0, 0.0, 0.0},
            {25.0, 0.0, 0.0}
    };

    // === Mid poses ===

    public static final double[][] SLASH_DOWN_MID = {
            {43.0, 0.0, 0.0},
            {0.0, 0.0, 0.0},
            {-70.0, 12.0, 15.0},
            {-70.0, -12.0, -15.0},
            {-38.0, 0.0, 0.0},
            {-50.0, 0.0, 0.0}
    };

    /** Shares the downward slash's mid pose. */
    public static final double[][] SLASH_UP_MID = SLASH_DOWN_MID;

    // === Parry poses (eight rows) ===

    public static final double[][] PARRY = {{0, 0, 0}, {0, 0, 0},
            {-40, 0, -10}, {-40, 0, 10},
            {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}};

    /**
     * The eight rows extend the six-row layout with rows 6 and 7, mirrored there as {-42, -84, 0}
     * and {-42, 84, 0}. The integer literals widen to double.
     */
    public static final double[][] PARRY_MID = {
            {6, 0, 0},   {8, 0, 0},
            {-92, 42, -47}, {-92, -42, 47},
            {-10, 0, 0}, {-14, 0, 0},
            {-42, -84, 0}, {-42, 84, 0}};

    /**
     * Each row is a slightly smaller version of PARRY_MID, such as -92 becoming -90 and 84
     * becoming 80. The row count and mirroring stay the same.
     */
    public static final double[][] PARRY_END = {
            {4, 0, 0},   {6, 0, 0},
            {-90, 40, -45}, {-90, -40, 45},
            {-8, 0, 0}, {-12, 0, 0},
            {-40, -80, 0}, {-40, 80, 0}};

}
