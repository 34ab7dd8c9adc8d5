/*
 * Lists why the selector chose, held or declined a hook selection, carried in each decision
 * snapshot.
 */
package dev.zallavik.aot.odm.hooks;

public enum HookDecisionReason {
    AIM_LEFT,
    AIM_RIGHT,
    CENTER_PREVIOUS,
    CENTER_MOMENTUM,
    CENTER_DEFAULT,
    FREE_SIDE_FALLBACK,
    NO_TARGET,
    BEHIND_CAMERA,
    INVALID_CAMERA,
    NO_AVAILABLE_HOOK,
    HELD_SELECTION,
    MANUAL,
    DUAL,
    DUAL_CENTER,
    DUAL_FORCED,
    IDLE
}
