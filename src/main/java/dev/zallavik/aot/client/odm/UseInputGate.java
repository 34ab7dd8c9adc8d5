package dev.zallavik.aot.client.odm;

/** Pure gate for ordinary item-use input. */
public final class UseInputGate {
    private UseInputGate() {}

    public static boolean shouldCancelUse(boolean radialOpen, boolean capturesInput, boolean gripInMainHand) {
        // An open radial always cancels use. Input capture cancels only with the grip in the main
        // hand.
        return radialOpen || (capturesInput && gripInMainHand);
    }
}
