/*
 * Per-launcher assessment against the current target: hook status, range and sight flags, whether
 * it could fire now, and distance compared with maximum range.
 */
package dev.zallavik.aot.odm.hooks;

import java.util.Objects;

public record LauncherSnapshot(
        HookStatus status,
        boolean inRange,
        boolean lineOfSight,
        boolean available,
        double distance,
        double maxRange
) {
    public LauncherSnapshot {
        status = Objects.requireNonNull(status, "status");
    }

    public boolean free() {
        return status == HookStatus.FREE;
    }

    public boolean travelling() {
        return status == HookStatus.EXTENDING || status == HookStatus.RETRACTING;
    }

    public boolean latched() {
        return status == HookStatus.LATCHED;
    }

    /**
     * Blocked means unavailable or without sight, whatever the range.
     */
    public boolean blocked() {
        return status == HookStatus.UNAVAILABLE || !lineOfSight;
    }

    /**
     * Used for idle decisions: infinite distance, zero range, and every flag false.
     */
    static LauncherSnapshot unavailable() {
        return new LauncherSnapshot(
                HookStatus.UNAVAILABLE,
                false,
                false,
                false,
                Double.POSITIVE_INFINITY,
                0.0);
    }
}
