// Stand-in for the player animation library's AnimationData (not served by any registry here).
package com.zigythebird.playeranimcore.animation;

public class AnimationData {
    private final float velocity;
    private final float partialTick;
    private final boolean firstPersonPass;

    public AnimationData(float velocity, float partialTick, boolean firstPersonPass) {
        this.velocity = velocity;
        this.partialTick = partialTick;
        this.firstPersonPass = firstPersonPass;
    }

    public float getVelocity() {
        return velocity;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public boolean isFirstPersonPass() {
        return firstPersonPass;
    }
}
