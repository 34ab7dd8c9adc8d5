/*
 * Keeps the timing of one blade reload and one gas refill and turns it, for any fractional game
 * time, into a hand pose and blend weight from ReloadMotion. blades and gas record a start and a
 * duration. progress re-times a running refill without making the pose jump. stop freezes the
 * refill pose so that pose can play a cancel motion from it for RELOAD_CANCEL_TICKS. While the
 * refill is visible the main hand shows gas; otherwise each hand whose bit is set in hands shows
 * the blade motion.
 */
package dev.zallavik.aot.client.odm.feel;

public final class ReloadTimeline {
    private long bladeStart;
    private long gasStart;
    private int bladeDuration;
    private int gasDuration;
    private int hands;
    private int source = 1;
    /**
     * A negative value means the refill is running; any value of zero or more is the time it was
     * stopped.
     */
    private double stopped = -1;
    private double correctedAt;
    private ReloadMotion.Pose stopPose = ReloadMotion.Pose.REST;
    private ReloadMotion.Pose correction = ReloadMotion.Pose.REST;

    public void blades(long started, int duration, int hands) {
        this.bladeStart = started;
        this.bladeDuration = duration;
        this.hands = hands;
    }

    public void gas(long started, int duration, int source) {
        this.source = source;
        this.gasStart = started;
        this.gasDuration = duration;
        // A new refill clears any earlier stop and leftover correction, so it starts from the
        // plain gas motion.
        this.stopped = -1;
        this.correction = ReloadMotion.Pose.REST;
    }

    public void progress(long started, int duration, double now, int length, int side) {
        // Only the refill that is running and not stopped is re-timed, matched by its start tick.
        if (gasDuration <= 0 || gasStart != started || stopped >= 0) return;
        var before = gasPose(now, length, side);
        gasDuration = duration;
        // Measure the jump caused by the new duration without any old correction, then blend it out.
        correction = ReloadMotion.Pose.REST;
        // Old pose minus new pose: the offset added in gasPose then fades as smooth rises over
        // RELOAD_CORRECTION_TICKS.
        correction = before.subtract(gasPose(now, length, side));
        correctedAt = now;
    }

    public void stop(double now, int length, int side) {
        if (gasDuration <= 0 || stopped >= 0) return;
        stopPose = gasPose(now, length, side);
        stopped = now;
    }

    private ReloadMotion.Pose gasPose(double now, int length, int side) {
        return ReloadMotion.gas(now - gasStart, gasDuration, length, side, source)
                .add(correction.scale(1 - ReloadMotion.smooth((now - correctedAt) / FeelTuning.RELOAD_CORRECTION_TICKS)));
    }

    public boolean gasVisible(double now) {
        // Example: start 100 with duration 40 is visible before time 140; after a stop at 120 it
        // stays visible until 120 plus RELOAD_CANCEL_TICKS.
        return gasDuration > 0 && (stopped >= 0 ? now - stopped < FeelTuning.RELOAD_CANCEL_TICKS : now - gasStart < gasDuration);
    }

    public ReloadMotion.Pose pose(boolean main, int side, double now, int length) {
        if (main && gasVisible(now))
            return stopped >= 0 ? ReloadMotion.cancelled(stopPose, now - stopped) : gasPose(now, length, side);
        // Bit 1 marks the main hand and bit 2 the off hand.
        return (hands & (main ? 1 : 2)) != 0 ? ReloadMotion.blades(now - bladeStart, bladeDuration, side)
                : ReloadMotion.Pose.REST;
    }

    public double bladePhase(double now) {
        // Example: start 100 with duration 20 gives 0.5 at time 110; with no blade reload the
        // phase is 1.
        return bladeDuration <= 0 ? 1 : (now - bladeStart) / bladeDuration;
    }

    public double weight(boolean main, int side, double now, int length) {
        if (main && gasVisible(now))
            return stopped >= 0 ? ReloadMotion.gasWeight(stopped - gasStart, gasDuration)
                    * (1 - ReloadMotion.smooth((now - stopped) / FeelTuning.RELOAD_CANCEL_TICKS)) : ReloadMotion.gasWeight(now - gasStart, gasDuration);

        var p = pose(main, side, now, length);
        // Otherwise the weight is how far the pose moves sideways toward RELOAD_HIP_SIDE, clamped
        // to 0..1.
        return Math.clamp(Math.abs(p.x() / FeelTuning.RELOAD_HIP_SIDE), 0, 1);
    }

    public int gasSource() {
        return source;
    }

    public double gasElapsed(double now) {
        // Elapsed time freezes at the stop time once the refill is stopped.
        return (stopped >= 0 ? stopped : now) - gasStart;
    }

    public int gasDuration() {
        return gasDuration;
    }

    public boolean bladeHand(boolean main) {
        return (hands & (main ? 1 : 2)) != 0;
    }

    public boolean active(double now) {
        return gasVisible(now) || bladeDuration > 0 && now - bladeStart < bladeDuration;
    }
}
