/*
 * Names which launchers a decision targets; BOTH answers true for each side query.
 */
package dev.zallavik.aot.odm.hooks;

public enum HookSelection {
    NONE,
    LEFT,
    RIGHT,
    BOTH;

    public boolean includesLeft() {
        return this == LEFT || this == BOTH;
    }

    public boolean includesRight() {
        return this == RIGHT || this == BOTH;
    }
}
