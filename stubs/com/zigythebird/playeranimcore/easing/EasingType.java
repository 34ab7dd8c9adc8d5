// Stand-in for the player animation library's EasingType (not served by any registry here).
package com.zigythebird.playeranimcore.easing;

public enum EasingType {
    LINEAR,
    EASE_IN_OUT_SINE;

    /** Maps progress 0..1 onto eased progress 0..1. */
    public float apply(float t) {
        return switch (this) {
            case LINEAR -> t;
            case EASE_IN_OUT_SINE -> (float) (-(Math.cos(Math.PI * t) - 1.0) / 2.0);
        };
    }
}
