/*
 * Constants shared by the recovery-flag code: search radius, flag height, the share of gas kept,
 * entry kinds, and the id offsets for harness and mounted-blade entries.
 */
package dev.zallavik.aot.harness;

public final class RecoveryFlagRules {
    public static final int SEARCH_RADIUS = 8;
    public static final int FLAG_HEIGHT = 3;
    public static final int GAS_PERCENT = 5;
    public static final int LEGS_INVENTORY_SLOT = 37;
    public static final int KIND_ITEM = 0;
    public static final int KIND_HARNESS_CONTENT = 1;
    public static final int KIND_MOUNTED_BLADE = 2;
    public static final int KIND_RETAINED_EQUIPMENT = 3;
    public static final int HARNESS_ENTRY_BASE = 1_000;
    public static final int MOUNTED_ENTRY_BASE = 2_000;

    private RecoveryFlagRules() {
    }

    /**
     * Rounds 5% up and never gives less than 1; capacity 1000 gives (5000 + 99) / 100 = 50.
     */
    public static int retainedGas(int capacity) {
        return Math.max(1, (capacity * GAS_PERCENT + 99) / 100);
    }
}
