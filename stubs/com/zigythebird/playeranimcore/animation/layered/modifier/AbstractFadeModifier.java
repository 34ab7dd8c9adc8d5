// Stand-in for the player animation library's AbstractFadeModifier (not served by any registry here).
package com.zigythebird.playeranimcore.animation.layered.modifier;

import com.zigythebird.playeranimcore.animation.AnimationData;
import com.zigythebird.playeranimcore.animation.layered.IAnimation;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;
import com.zigythebird.playeranimcore.easing.EasingType;

/**
 * Blends from the animation that was replaced (or from the untouched bone) to the one below this
 * modifier over length ticks.
 */
public class AbstractFadeModifier extends AbstractModifier {
    private final int length;
    private final EasingType easing;
    private IAnimation beginAnimation;
    private int elapsed;
    private float partial;

    protected AbstractFadeModifier(int length, EasingType easing) {
        this.length = length;
        this.easing = easing;
    }

    public static AbstractFadeModifier standardFadeIn(int length, EasingType easing) {
        return new AbstractFadeModifier(length, easing);
    }

    public void setBeginAnimation(IAnimation beginAnimation) {
        this.beginAnimation = beginAnimation;
    }

    public boolean isFinished() {
        return elapsed >= length;
    }

    @Override
    public boolean isActive() {
        return super.isActive() || !isFinished();
    }

    @Override
    public void tick(AnimationData data) {
        super.tick(data);
        if (beginAnimation != null) beginAnimation.tick(data);
        if (elapsed < length) elapsed++;
    }

    @Override
    public void setupAnim(AnimationData data) {
        super.setupAnim(data);
        if (beginAnimation != null) beginAnimation.setupAnim(data);
        partial = data.getPartialTick();
    }

    @Override
    public void get3DTransform(PlayerAnimBone bone) {
        if (isFinished()) {
            super.get3DTransform(bone);
            return;
        }
        PlayerAnimBone from = new PlayerAnimBone(bone.name);
        from.copyOtherBone(bone);
        if (beginAnimation != null && beginAnimation.isActive()) beginAnimation.get3DTransform(from);
        if (super.isActive()) super.get3DTransform(bone);
        float t = easing.apply(Math.min(1.0f, (elapsed + partial) / Math.max(1, length)));
        from.position.lerp(bone.position, t, bone.position);
        from.rotation.lerp(bone.rotation, t, bone.rotation);
        from.scale.lerp(bone.scale, t, bone.scale);
    }
}
