/*
 * Sizes and places the belt diagram: scaleFor picks a scale from the screen size, atRest anchors
 * the scaled box to the bottom-right corner, and animated moves and grows it from that rest
 * position toward the screen centre as progress runs from 0 to 1. Cell offsets are in unscaled
 * layout units around a centre cell at the origin.
 */
package dev.zallavik.aot.client.odm;

/** Hex layout of the belt diagram: a centre cell surrounded by six tool cells. */
public final class BeltFlowerLayout {
    public static final int CELL_W = 56;
    public static final int CELL_H = 34;
    public static final int HALF_RING_X = 42;
    public static final int HALF_RING_Y = CELL_H / 2;
    public static final int WIDTH = CELL_W + HALF_RING_X * 2;
    public static final int HEIGHT = CELL_H * 3;

    public static final int GAUGE_GAP = 3;
    public static final int GAUGE_HEIGHT = 35;
    public static final int EDGE_MARGIN = 6;

    /**
     * Index 0 sits straight above the centre and the order runs clockwise on screen: upper right,
     * lower right, below, lower left, upper left.
     */
    private static final int[] X = { 0, HALF_RING_X, HALF_RING_X, 0, -HALF_RING_X, -HALF_RING_X };
    private static final int[] Y = { -CELL_H, -HALF_RING_Y, HALF_RING_Y, CELL_H, HALF_RING_Y, -HALF_RING_Y };

    private BeltFlowerLayout() {}

    public static Rest atRest(int screenW, int screenH) {
        float scale = scaleFor(screenW, screenH);
        int w = Math.max(1, Math.round(WIDTH * scale));
        int h = Math.max(1, Math.round(HEIGHT * scale));
        // On a 427x240 screen the scale is about 0.706, giving a 99x72 box at 322,162; the max
        // keeps the box at least EDGE_MARGIN from the left or top when the screen is too small to
        // fit it.
        int x = Math.max(EDGE_MARGIN, screenW - EDGE_MARGIN - w);
        int y = Math.max(EDGE_MARGIN, screenH - EDGE_MARGIN - h);
        return new Rest(x, y, w, h, x + w / 2, y + h / 2, scale);
    }

    public static Transform animated(Rest rest, int screenW, int screenH, double progress) {
        double t = Math.clamp(progress, 0.0, 1.0);
        // The grown scale may reach 2.2 times the rest scale, but never more than leaves 8 pixels
        // free on each side.
        float max = Math.min((screenH - 16.0f) / HEIGHT, (screenW - 16.0f) / WIDTH);
        float active = Math.min(rest.scale() * 2.2f, max);
        return new Transform(
                (float) (rest.centerX() + (screenW / 2.0 - rest.centerX()) * t),
                (float) (rest.centerY() + (screenH / 2.0 - rest.centerY()) * t),
                (float) (rest.scale() + (active - rest.scale()) * t));
    }

    public static float scaleFor(int screenW, int screenH) {
        float byHeight = screenH * 0.30f / HEIGHT;
        float byWidth = Math.max(0.1f, (screenW - 12) / (float) WIDTH);
        return Math.max(0.1f, Math.min(1.0f, Math.min(byHeight, byWidth)));
    }

    public static int toolX(int outerIndex) { return X[outerIndex]; }
    public static int toolY(int outerIndex) { return Y[outerIndex]; }

    public record Rest(int x, int y, int width, int height, int centerX, int centerY, float scale) {}
    public record Transform(float centerX, float centerY, float scale) {}
}
