/*
 * Places HUD panels using pure integer pixel arithmetic. Each position is a base point chosen by
 * screen width, plus a user offset, clamped by position to stay at least one pixel inside the
 * screen. Screens at least 500 wide put blades and gas either side of the centre at the bottom.
 * Narrower screens align them to the edges of a 182-pixel span centred on the screen and lift them
 * 26 pixels higher. dragOffset turns drag motion back into a stored offset, and migrateY converts
 * Y offsets from older config versions.
 */
package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.odm.OdmRules;

public final class OdmHudLayout {
    static final int GAS_ACTIVE_SIZE = 58;
    static final int GAS_INACTIVE_SIZE = 52;
    public static final int GAS_HEIGHT = 36;
    static final int BLADES_PANEL_WIDTH = 84;
    static final int BLADES_HEIGHT = 43;
    static final int BLADES_LAYOUT_HEIGHT = 43;
    private static final int WIDE_LAYOUT_MIN_WIDTH = 500;
    private static final int BOTTOM_PADDING = 4;
    private static final int STACK_ABOVE_BAR_GAP = 26;

    private OdmHudLayout() {}

    /**
     * The width is a fixed 59 pixels plus the width of the counter text.
     */
    static int bladesPanelWidth(int counterTextWidth) {
        return 59 + counterTextWidth;
    }

    public static int gasPanelWidth(int amountTextWidth) {
        return 19 + amountTextWidth;
    }

    // Converts a Y offset stored by an older config version to the current layout.
    static int migrateY(int version, int oldY, boolean exactDefault, int guiWidth) {
        // An offset that was exactly the old default becomes 0, the new default.
        if (exactDefault) return 0;

        // Version 2 shifts by -161, so for example oldY 300 becomes 139; any other version
        // subtracts 78 below a 460-pixel width and 49 otherwise.
        if (version == 2) return oldY - 220 + 59;
        return oldY - (guiWidth < 460 ? 77 + 1 : 48 + 1);
    }

    /**
     * Spent is clamped to 0..BLADE_HITS, so the result stays in that range; an unmounted blade
     * reports 0.
     */
    public static int remaining(boolean mounted, int spent) {
        return mounted ? OdmRules.BLADE_HITS - Math.clamp(spent, 0, OdmRules.BLADE_HITS) : 0;
    }

    /**
     * Clamps to [1, extent-size-1], with the upper bound never below 1. For extent 320 and size 84
     * the range is 1..235, so a desired 300 gives 235.
     */
    public static int position(int desired, int extent, int size) {
        return Math.clamp(desired, 1, Math.max(1, extent - size - 1));
    }

    static int gasX(int width, int offset, boolean active) {
        int size = active ? GAS_ACTIVE_SIZE : GAS_INACTIVE_SIZE;
        return gasX(width, offset, active, size);
    }

    static int gasX(int width, int offset, boolean active, int panelWidth) {
        // The inactive gas panel uses a fixed base right of centre, whatever the width.
        int base = active ? gasBaseX(width, panelWidth) : width / 2 + 100;
        return position(base + offset, width, panelWidth);
    }

    static int gasY(int width, int height, int offset, boolean active) {
        // The inactive panel is clamped with a height of 29 rather than GAS_HEIGHT.
        int base = active ? panelY(width, height, GAS_HEIGHT) : height - 54;
        return position(base + offset, height, active ? GAS_HEIGHT : 29);
    }

    static int bladesX(int width, int offset) {
        return bladesX(width, offset, BLADES_PANEL_WIDTH);
    }

    static int bladesX(int width, int offset, int panelWidth) {
        return position(bladesBaseX(width, panelWidth) + offset, width, panelWidth);
    }

    static int bladesY(int width, int height, int offset) {
        return position(panelY(width, height, BLADES_LAYOUT_HEIGHT) + offset, height, BLADES_LAYOUT_HEIGHT);
    }

    static int bladesBaseX(int width, int panelWidth) {
        return width >= WIDE_LAYOUT_MIN_WIDTH
                ? width / 2 - 180
                : (width - 182) / 2;
    }

    public static int gasBaseX(int width, int panelWidth) {
        return width >= WIDE_LAYOUT_MIN_WIDTH
                ? width / 2 + 95
                : width - (width - 182) / 2 - panelWidth;
    }

    public static int panelY(int width, int height, int panelHeight) {
        return width >= WIDE_LAYOUT_MIN_WIDTH
                ? height - BOTTOM_PADDING - panelHeight
                : height - STACK_ABOVE_BAR_GAP - panelHeight - BOTTOM_PADDING;
    }

    public static int panelY(int width, int height) {
        return panelY(width, height, BLADES_HEIGHT);
    }

    /**
     * The current offset is clamped first, so an offset lying past the edge does not absorb the
     * delta. For base 100, extent 400, size 50 and offset 300: current clamps to 349, a delta of
     * -10 gives 339, and the result is 239.
     */
    static int dragOffset(int currentOffset, int delta, int base, int extent, int size) {
        int current = position(base + currentOffset, extent, size);
        return position(current + delta, extent, size) - base;
    }
}
