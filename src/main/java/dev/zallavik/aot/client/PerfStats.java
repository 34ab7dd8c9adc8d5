/*
 * Gathers titan-render counts and timings per frame and turns them into averages over roughly
 * one-second windows. recordSubmit and recordEmit add to per-frame accumulators. endFrame folds
 * each frame into window sums, clears the frame counters, and publishes the public averages and
 * peak once a second has passed. All state is static, and the calls are expected to come from one
 * thread.
 */
package dev.zallavik.aot.client;

/**
 * Performance counters for the titan renderer, averaged over
 * one-second windows.
 */
public final class PerfStats {
    /**
     * Per-frame accumulators, which endFrame clears.
     */
    private static int frameTitans, frameQuads, frameVertices;
    private static long frameNanos;
    private static final int[] frameLods = new int[4];

    /**
     * Published values that change only at window rollover. The panel reads them directly.
     */
    public static float avgTitans, avgQuads, avgVertices, avgMillis, maxMillis;
    public static final float[] avgLods = new float[4];
    private static int sampleFrames;
    private static long sampleStart;
    private static double sumTitans, sumQuads, sumVertices, sumMillis, peakMillis;
    private static final double[] sumLods = new double[4];

    private PerfStats() {}

    /** Counts one submitted titan with its level of detail, quads and time spent. */
    public static void recordSubmit(int lod, int quads, long nanos) {
        frameTitans++;
        frameQuads += quads;
        frameLods[lod]++;
        frameNanos += nanos;
    }

    /** Counts emitted vertices and the time spent emitting them. */
    public static void recordEmit(int vertices, long nanos) {
        frameVertices += vertices;
        frameNanos += nanos;
    }

    /** Called once per frame from the perf HUD layer. */
    public static void endFrame() {
        // Submit time and emit time are merged into one per-frame figure in milliseconds.
        double ms = frameNanos / 1_000_000.0;
        sumTitans += frameTitans;
        sumQuads += frameQuads;
        sumVertices += frameVertices;
        sumMillis += ms;
        peakMillis = Math.max(peakMillis, ms);
        for (int i = 0; i < sumLods.length; i++) {
            sumLods[i] += frameLods[i];
            frameLods[i] = 0;
        }
        frameVertices = frameQuads = frameTitans = 0;
        frameNanos = 0;
        sampleFrames++;
        long now = System.nanoTime();
        // A zero start means no window is open yet, so the first call opens one.
        if (sampleStart == 0) sampleStart = now;
        // Once a window lasts at least one second, the sums are divided by the frame count. For
        // example, 60 frames drawing 120 titans gives avgTitans 2.0. The peak is the largest
        // single frame in the window.
        if (now - sampleStart >= 1_000_000_000L) {
            avgTitans = (float) (sumTitans / sampleFrames);
            avgQuads = (float) (sumQuads / sampleFrames);
            avgVertices = (float) (sumVertices / sampleFrames);
            avgMillis = (float) (sumMillis / sampleFrames);
            maxMillis = (float) peakMillis;
            for (int i = 0; i < avgLods.length; i++) {
                avgLods[i] = (float) (sumLods[i] / sampleFrames);
                sumLods[i] = 0;
            }
            peakMillis = sumMillis = sumVertices = sumQuads = sumTitans = 0;
            sampleFrames = 0;
            sampleStart = now;
        }
    }
}
