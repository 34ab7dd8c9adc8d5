/*
 * Immutable result of one selector update: the selected hooks, whether each side is actually
 * requested this update, whether a button drives the choice, the anchor point, the signed aim
 * angle, both launcher assessments and the reason.
 */
package dev.zallavik.aot.odm.hooks;

import java.util.Objects;

import net.minecraft.world.phys.Vec3;

public record HookDecisionSnapshot(
        HookSelection selected,
        boolean leftRequested,
        boolean rightRequested,
        boolean selectionLocked,
        Vec3 anchor,
        double signedAimRadians,
        LauncherSnapshot left,
        LauncherSnapshot right,
        HookDecisionReason reason
) {
    /**
     * Anchor may be null when there is no target; the other reference components must not be.
     */
    public HookDecisionSnapshot {
        selected = Objects.requireNonNull(selected, "selected");
        left = Objects.requireNonNull(left, "left");
        right = Objects.requireNonNull(right, "right");
        reason = Objects.requireNonNull(reason, "reason");
    }

    /**
     * Neutral result with no anchor, zero angle and both launchers marked unavailable.
     */
    public static HookDecisionSnapshot idle() {
        return new HookDecisionSnapshot(
                HookSelection.NONE,
                false,
                false,
                false,
                null,
                0.0,
                LauncherSnapshot.unavailable(),
                LauncherSnapshot.unavailable(),
                HookDecisionReason.IDLE);
    }
}
