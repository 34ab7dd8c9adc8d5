/*
 * Index arithmetic for belt selections: hotbar number 0 means the grip itself, and 1..capacity map
 * to tool indices 0..capacity-1.
 */
package dev.zallavik.aot.harness;

public final class BeltRules {
    private BeltRules() {
    }

    public static boolean acceptsHotbar(final int slot) {
        return acceptsHotbar(slot, BeltAccess.TOOL_COUNT);
    }

    public static boolean acceptsHotbar(final int slot, final int capacity) {
        // Capacity is clamped to 0..6, and both ends are inclusive, so capacity 3 accepts 0..3.
        return slot >= 0 && slot <= Math.clamp(capacity, 0, BeltAccess.TOOL_COUNT);
    }

    public static int toolIndex(final int hotbarSlot) {
        return toolIndex(hotbarSlot, BeltAccess.TOOL_COUNT);
    }

    public static int toolIndex(final int hotbarSlot, final int capacity) {
        // Any number outside 1..capacity gives -1, e.g. hotbar 4 with capacity 3.
        return hotbarSlot >= 1 && hotbarSlot <= capacity ? hotbarSlot - 1 : -1;
    }

    public static int activeSlot(final int hotbarSlot) {
        // Any number that maps to no tool becomes 0, e.g. 7 becomes 0.
        return toolIndex(hotbarSlot) < 0 ? 0 : hotbarSlot;
    }

    public static boolean shouldRestore(
            final boolean alive,
            final boolean odm,
            final boolean harness,
            final boolean belt,
            final int active
    ) {
        // A restore is needed only when something is lent and any one condition has been lost.
        return active > 0 && (!alive || !odm || !harness || !belt);
    }
}
