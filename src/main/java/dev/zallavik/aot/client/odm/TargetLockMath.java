package dev.zallavik.aot.client.odm;

/**
 * Pure, deterministic lock-indicator geometry ({@code net.minecraft}-free): where the marker is
 * drawn ({@link #place}), how it animates, and which distance tier colors it. Every call with the
 * same inputs returns the same result.
 *
 * <p>The on-screen position is a pure function of the aim point projection. Callers feed the
 * {@link net.minecraft.client.Camera}-matrix projection here.
 */
public final class TargetLockMath {
    /** Near: inside striking range. */
    public static final int STRIKE = 0xFF512E;
    /** Parchment: the standard lock tone. */
    public static final int FAR = 0xF4F1EA;

    /** Ticks the reticle's entrance shrink-to-rest takes. */
    public static final double INTRO_TICKS = 6;
    /** Entrance start scale; the reticle shrinks from this to 1. */
    public static final double INTRO_SCALE = 2.4;

    /**
     * Where a lock marker lands this frame. {@code onScreen} false means the marker has retreated to
     * the inset rectangle and is rotated by {@code angle} (screen-space y-down).
     */
    public record Placement(double x, double y, boolean onScreen, double angle) {}

    private TargetLockMath() {}

    /**
     * The marker position for a projection, or, outside the inset rectangle, the point where the
     * center-&gt;target direction meets that rectangle's edge, with the arrow pointing along it.
     *
     * @param ndcX the {@code projectPointToScreen} x result
     * @param ndcY the {@code projectPointToScreen} y result, bottom-positive
     * @param behind the target sits behind the view plane; the projection is mirrored and the marker
     *     is always placed on the edge
     * @param w GUI width
     * @param h GUI height
     * @param margin screen-edge inset for the left, right and top sides
     * @param bottom separate bottom inset
     */
    public static Placement place(double ndcX, double ndcY, boolean behind, double w, double h,
                                  double margin, double bottom) {
        double nx = behind ? -ndcX : ndcX;
        double ny = behind ? -ndcY : ndcY;
        // A mirrored projection at the exact center has no direction, so ny = -1 sends it to the
        // bottom.
        if (behind && Math.abs(nx) + Math.abs(ny) < 0.001) ny = -1; // dead behind: push the projection off center
        double px = (nx + 1) / 2 * w;
        // Screen y grows downward: ny 1 maps to py 0, the top edge.
        double py = (1 - ny) / 2 * h;

        // bot is kept at or below top so a very short GUI cannot invert the rectangle.
        double top = margin, bot = Math.max(top, h - bottom);
        // For example, with w 320, h 240, margin 22 and bottom 76: top = 22, bot = 164, cy = 93.
        double cx = w / 2, cy = (top + bot) / 2; // the rectangle's center, vertically offset by its insets
        // A target behind the viewer is never on screen, even when its mirrored point falls
        // inside.
        boolean on = !behind && px >= margin && px <= w - margin && py >= top && py <= bot;
        double vx = px - cx, vy = py - cy;
        if (on) return new Placement(px, py, true, Math.atan2(vy, vx));
        if (Math.abs(vx) + Math.abs(vy) < 1e-6) vy = 1; // dead center: arrow reads "down"
        // Scale from center until the inset axis-aligned rectangle is first touched.
        double sx = (cx - margin) / Math.max(1e-6, Math.abs(vx));
        double sy = ((bot - top) / 2) / Math.max(1e-6, Math.abs(vy));
        double s = Math.min(sx, sy);
        return new Placement(cx + vx * s, cy + vy * s, false, Math.atan2(vy, vx));
    }

    /**
     * The tier colour for a lock distance in blocks: {@link #STRIKE} inside striking range
     * ({@code <= 5}), the standard parchment tone beyond it.
     */
    public static int color(double distance) {
        return distance <= 5 ? STRIKE : FAR;
    }

    /**
     * Entrance curve: easeOutCubic over {@link #INTRO_TICKS} — fast take-off, soft landing,
     * clamped so it rests at {@code 1.0} forever after.
     */
    public static double intro(double ticks) {
        double t = Math.clamp(ticks / INTRO_TICKS, 0, 1);
        double inv = 1 - t;
        return 1 - inv * inv * inv;
    }

    /**
     * The reticle's on-screen scale: {@link #INTRO_SCALE} shrinking to
     * {@code 1}, then a breathing pulse of ±5% that starts once the entrance is over.
     */
    public static double scale(double ticks) {
        double e = intro(ticks);
        // sin(0) is 0, so the pulse stays exactly 1 for the whole entrance.
        double pulse = 1 + 0.05 * Math.sin(Math.max(0, ticks - INTRO_TICKS) * 0.28) * e;
        // At tick 0, e = 0 and the scale is 2.4. From tick 6 on, it is 1 times the pulse.
        return (1 + (INTRO_SCALE - 1) * (1 - e)) * pulse;
    }

    /**
     * The reticle's spin: starts a quarter turn past 45° and settles at 45° as the entrance lands,
     * then drifts slowly by π/80 rad per tick.
     */
    public static double spin(double ticks) {
        // The drift constant is π/80 rad per tick.
        return Math.PI / 4 + (1 - intro(ticks)) * (Math.PI / 2) + ticks * 0.039269908169872414;
    }

    /**
     * On-screen size, px: the body's apparent half height with padding, clamped to a small minimum
     * and a maximum, and a non-finite projection collapses to a fixed size.
     */
    public static int size(double halfHeightPx) {
        if (!Double.isFinite(halfHeightPx)) return 12;
        // For example, a half height of 30 gives 18.6, which rounds to 19.
        return (int) Math.round(Math.clamp(halfHeightPx * 0.62, 9, 44));
    }
}
