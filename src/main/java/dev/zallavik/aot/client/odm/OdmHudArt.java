package dev.zallavik.aot.client.odm;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Hook anchor art and its one-letter labels are drawn in code from filled rectangles. */
final class OdmHudArt {
    private OdmHudArt() {}

    /** Dark backing drawn one pixel down and right, so the art reads on any background. */
    private static final int SHADOW = 0xB0101822;

    /**
     * A 5 by 7 pixel font for A to Z. Each row is a 5-bit mask whose highest bit is the leftmost
     * pixel, e.g. 0b10001 lights the two outer columns.
     */
    private static final int[][] GLYPHS = {
            {0b01110, 0b10001, 0b10001, 0b11111, 0b10001, 0b10001, 0b10001}, // A
            {0b11110, 0b10001, 0b10001, 0b11110, 0b10001, 0b10001, 0b11110}, // B
            {0b01110, 0b10001, 0b10000, 0b10000, 0b10000, 0b10001, 0b01110}, // C
            {0b11110, 0b10001, 0b10001, 0b10001, 0b10001, 0b10001, 0b11110}, // D
            {0b11111, 0b10000, 0b10000, 0b11110, 0b10000, 0b10000, 0b11111}, // E
            {0b11111, 0b10000, 0b10000, 0b11110, 0b10000, 0b10000, 0b10000}, // F
            {0b01110, 0b10001, 0b10000, 0b10111, 0b10001, 0b10001, 0b01111}, // G
            {0b10001, 0b10001, 0b10001, 0b11111, 0b10001, 0b10001, 0b10001}, // H
            {0b01110, 0b00100, 0b00100, 0b00100, 0b00100, 0b00100, 0b01110}, // I
            {0b00111, 0b00010, 0b00010, 0b00010, 0b00010, 0b10010, 0b01100}, // J
            {0b10001, 0b10010, 0b10100, 0b11000, 0b10100, 0b10010, 0b10001}, // K
            {0b10000, 0b10000, 0b10000, 0b10000, 0b10000, 0b10000, 0b11111}, // L
            {0b10001, 0b11011, 0b10101, 0b10101, 0b10001, 0b10001, 0b10001}, // M
            {0b10001, 0b10001, 0b11001, 0b10101, 0b10011, 0b10001, 0b10001}, // N
            {0b01110, 0b10001, 0b10001, 0b10001, 0b10001, 0b10001, 0b01110}, // O
            {0b11110, 0b10001, 0b10001, 0b11110, 0b10000, 0b10000, 0b10000}, // P
            {0b01110, 0b10001, 0b10001, 0b10001, 0b10101, 0b10010, 0b01101}, // Q
            {0b11110, 0b10001, 0b10001, 0b11110, 0b10100, 0b10010, 0b10001}, // R
            {0b01111, 0b10000, 0b10000, 0b01110, 0b00001, 0b00001, 0b11110}, // S
            {0b11111, 0b00100, 0b00100, 0b00100, 0b00100, 0b00100, 0b00100}, // T
            {0b10001, 0b10001, 0b10001, 0b10001, 0b10001, 0b10001, 0b01110}, // U
            {0b10001, 0b10001, 0b10001, 0b10001, 0b10001, 0b01010, 0b00100}, // V
            {0b10001, 0b10001, 0b10001, 0b10101, 0b10101, 0b10101, 0b01010}, // W
            {0b10001, 0b10001, 0b01010, 0b00100, 0b01010, 0b10001, 0b10001}, // X
            {0b10001, 0b10001, 0b01010, 0b00100, 0b00100, 0b00100, 0b00100}, // Y
            {0b11111, 0b00001, 0b00010, 0b00100, 0b01000, 0b10000, 0b11111}, // Z
    };

    /**
     * A 9 by 9 grappling hook, point down: a ring on top, the shaft, and two barbs curling up
     * from the crown. The shadow pass runs first so the colour pass lies on top of it.
     */
    static void hook(GuiGraphicsExtractor g, int x, int y, int color) {
        for (int pass = 0; pass < 2; pass++) {
            int o = pass == 0 ? 1 : 0;
            int c = pass == 0 ? SHADOW : color;
            int px = x + o;
            int py = y + o;
            // Ring: one pixel above, two at the sides and one below, with a hole in the middle.
            g.fill(px + 4, py, px + 5, py + 1, c);
            g.fill(px + 3, py + 1, px + 4, py + 2, c);
            g.fill(px + 5, py + 1, px + 6, py + 2, c);
            // Shaft from the bottom of the ring down to the crown.
            g.fill(px + 4, py + 2, px + 5, py + 8, c);
            // Barb tips on rows 5 and 6, then the curve into the crown.
            g.fill(px, py + 5, px + 1, py + 7, c);
            g.fill(px + 8, py + 5, px + 9, py + 7, c);
            g.fill(px + 1, py + 7, px + 2, py + 8, c);
            g.fill(px + 7, py + 7, px + 8, py + 8, c);
            g.fill(px + 2, py + 8, px + 7, py + 9, c);
        }
    }

    /**
     * One 5 by 7 letter with its top-left corner at x, y. Lower case is drawn as upper case; any
     * character outside A to Z draws nothing.
     */
    static void anchorLabel(GuiGraphicsExtractor g, int x, int y, char letter, int color) {
        char upper = Character.toUpperCase(letter);
        if (upper < 'A' || upper > 'Z') return;
        int[] rows = GLYPHS[upper - 'A'];
        for (int pass = 0; pass < 2; pass++) {
            int o = pass == 0 ? 1 : 0;
            int c = pass == 0 ? SHADOW : color;
            for (int row = 0; row < rows.length; row++) {
                // Each run of lit pixels in a row becomes one fill.
                int column = 0;
                while (column < 5) {
                    if ((rows[row] & 0b10000 >> column) == 0) {
                        column++;
                        continue;
                    }
                    int start = column;
                    while (column < 5 && (rows[row] & 0b10000 >> column) != 0) column++;
                    g.fill(x + start + o, y + row + o, x + column + o, y + row + 1 + o, c);
                }
            }
        }
    }
}
