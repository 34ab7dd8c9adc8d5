// Stand-in for the player animation library's IAnimation (not served by any registry here).
package com.zigythebird.playeranimcore.animation.layered;

import com.zigythebird.playeranimcore.animation.AnimationData;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

public interface IAnimation {
    boolean isActive();

    default void tick(AnimationData data) {
    }

    default void setupAnim(AnimationData data) {
    }

    default void get3DTransform(PlayerAnimBone bone) {
    }

    default FirstPersonMode getFirstPersonMode() {
        return FirstPersonMode.NONE;
    }
}
