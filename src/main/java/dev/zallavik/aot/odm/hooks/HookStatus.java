/*
 * Hook lifecycle states; extending or latched hooks count as holding an anchor.
 */
package dev.zallavik.aot.odm.hooks;

public enum HookStatus {
    FREE,
    EXTENDING,
    LATCHED,
    RETRACTING,
    UNAVAILABLE;

    public boolean holdingAnchor() {
        return this == EXTENDING || this == LATCHED;
    }
}
