package dev.zallavik.aot.client.odm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** Pure ring selection for lock cycling and steering. */
public final class TargetLockSelection {
    public record Angular<T>(T entity, double angleDegrees) {}

    private TargetLockSelection() {}

    public static <T> T next(List<T> ordered, T current, int direction) {
        return next(ordered, current, direction, ignored -> true);
    }

    /** Skips unselectable entries, wraps around, and returns {@code current} if no replacement exists. */
    public static <T> T next(List<T> ordered, T current, int direction, Predicate<T> selectable) {
        // An empty list or a zero direction leaves current unchanged.
        if (ordered.isEmpty() || direction == 0) return current;
        int index = ordered.indexOf(current);
        int step = direction > 0 ? 1 : -1;
        // When current is absent, the first step lands on index 0 going forward, or on the last
        // index going backward.
        int cursor = index < 0 ? (direction > 0 ? -1 : 0) : index;
        // The search runs at most one full lap, so current itself comes back only after every
        // other entry fails.
        for (int i = 0; i < ordered.size(); i++) {
            cursor = Math.floorMod(cursor + step, ordered.size());
            T candidate = ordered.get(cursor);
            if (selectable.test(candidate)) return candidate;
        }
        return current;
    }

    /**
     * Returns the adjacent signed horizontal angle in a stable, wrapping ring. If the current target
     * is missing, right chooses the first larger signed angle and left the last smaller one.
     */
    public static <T> T nextByAngle(List<Angular<T>> candidates, T current, double currentAngleDegrees, int direction) {
        // With no candidate, current is returned; a single one is a ring of one, so a missing
        // current moves to it.
        if (candidates.isEmpty() || direction == 0) return current;
        List<Angular<T>> ordered = new ArrayList<>(candidates);
        // List.sort is stable, so entries with equal angles keep their input order.
        ordered.sort(Comparator.comparingDouble(Angular::angleDegrees));
        for (int i = 0; i < ordered.size(); i++) {
            // Current is matched by identity, not equals.
            if (ordered.get(i).entity() == current) {
                return ordered.get(Math.floorMod(i + (direction > 0 ? 1 : -1), ordered.size())).entity();
            }
        }
        if (direction > 0) {
            for (Angular<T> candidate : ordered) {
                if (candidate.angleDegrees() > currentAngleDegrees) return candidate.entity();
            }
            return ordered.get(0).entity();
        }
        for (int i = ordered.size() - 1; i >= 0; i--) {
            if (ordered.get(i).angleDegrees() < currentAngleDegrees) return ordered.get(i).entity();
        }
        return ordered.get(ordered.size() - 1).entity();
    }

    /** Signed XZ angle from the view direction to a toward-target offset, positive to the player's right. */
    public static double horizontalAngleDegrees(double lookX, double lookZ, double offsetX, double offsetZ) {
        double lookLength = Math.hypot(lookX, lookZ);
        double offsetLength = Math.hypot(offsetX, offsetZ);
        // A zero-length look or offset vector gives an angle of 0.
        if (lookLength < 1.0E-9 || offsetLength < 1.0E-9) return 0.0;
        double cross = (lookX * offsetZ - lookZ * offsetX) / (lookLength * offsetLength);
        double dot = (lookX * offsetX + lookZ * offsetZ) / (lookLength * offsetLength);
        // For example, look (0, 1) with offset (-1, 0) gives cross 1, dot 0, and +90°.
        return Math.toDegrees(Math.atan2(cross, dot));
    }
}
