// Stand-in for the player animation library's AbstractModifier (not served by any registry here).
package com.zigythebird.playeranimcore.animation.layered.modifier;

import com.zigythebird.playeranimcore.animation.AnimationData;
import com.zigythebird.playeranimcore.animation.layered.IAnimation;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

/** Wraps the animation below it; each call passes through to it unless overridden. */
public abstract class AbstractModifier implements IAnimation {
    protected IAnimation anim;

    public void setAnim(IAnimation anim) {
        this.anim = anim;
    }

    @Override
    public boolean isActive() {
        return anim != null && anim.isActive();
    }

    @Override
    public void tick(AnimationData data) {
        if (anim != null) anim.tick(data);
    }

    @Override
    public void setupAnim(AnimationData data) {
        if (anim != null) anim.setupAnim(data);
    }

    @Override
    public void get3DTransform(PlayerAnimBone bone) {
        if (anim != null) anim.get3DTransform(bone);
    }

    @Override
    public FirstPersonMode getFirstPersonMode() {
        return anim == null ? FirstPersonMode.NONE : anim.getFirstPersonMode();
    }
}
