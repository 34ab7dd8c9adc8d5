// Stand-in for the player animation library's ModifierLayer (not served by any registry here).
package com.zigythebird.playeranimcore.animation.layered;

import java.util.ArrayList;
import java.util.List;

import com.zigythebird.playeranimcore.animation.AnimationData;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractFadeModifier;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractModifier;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

/** One animation with a chain of modifiers; the first modifier is the outermost. */
public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    private T animation;

    public T getAnimation() {
        return animation;
    }

    public void setAnimation(T animation) {
        this.animation = animation;
        link();
    }

    public void addModifierLast(AbstractModifier modifier) {
        modifiers.add(modifier);
        link();
    }

    public void removeAllModifiers() {
        modifiers.clear();
        link();
    }

    /** Swaps in next, with the fade blending from the current animation to it. */
    public void replaceAnimationWithFade(AbstractFadeModifier fade, T next, boolean fadeFromNothing) {
        if (animation != null || fadeFromNothing) {
            fade.setBeginAnimation(animation);
            modifiers.addFirst(fade);
        }
        setAnimation(next);
    }

    private void link() {
        for (int i = 0; i < modifiers.size(); i++) {
            modifiers.get(i).setAnim(i + 1 < modifiers.size() ? modifiers.get(i + 1) : animation);
        }
    }

    private IAnimation top() {
        return modifiers.isEmpty() ? animation : modifiers.getFirst();
    }

    @Override
    public boolean isActive() {
        IAnimation top = top();
        return top != null && top.isActive();
    }

    @Override
    public void tick(AnimationData data) {
        IAnimation top = top();
        if (top != null) top.tick(data);
        if (modifiers.removeIf(m -> m instanceof AbstractFadeModifier fade && fade.isFinished())) link();
    }

    @Override
    public void setupAnim(AnimationData data) {
        IAnimation top = top();
        if (top != null) top.setupAnim(data);
    }

    @Override
    public void get3DTransform(PlayerAnimBone bone) {
        IAnimation top = top();
        if (top != null) top.get3DTransform(bone);
    }

    @Override
    public FirstPersonMode getFirstPersonMode() {
        IAnimation top = top();
        return top == null ? FirstPersonMode.NONE : top.getFirstPersonMode();
    }
}
