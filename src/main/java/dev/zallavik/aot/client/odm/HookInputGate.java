package dev.zallavik.aot.client.odm;

/**
 * Requires the hook controls to be released before they can fire again, so a control already
 * held when the grip is taken into the main hand does not fire.
 */
final class HookInputGate {
    private boolean armed = true;

    /**
     * Once armed, this returns true on every call while a control stays down; it does not disarm
     * after a true result.
     */
    boolean allows(boolean gripInMainHand, boolean anyHookControlDown) {
        if (!gripInMainHand) {
            // A control held without the grip stays disarmed until it is released.
            armed = !anyHookControlDown;
            return false;
        }
        if (!anyHookControlDown) {
            armed = true;
            return false;
        }
        return armed;
    }

    void reset() {
        armed = true;
    }
}
