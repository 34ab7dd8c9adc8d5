// Stand-in for the player animation library's HumanoidAnimationController (not served by any registry here).
package com.zigythebird.playeranimcore.animation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import com.zigythebird.playeranimcore.animation.layered.IAnimation;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractModifier;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;
import com.zigythebird.playeranimcore.enums.PlayState;
import com.zigythebird.playeranimcore.molang.MolangLoader;

/**
 * Plays one triggered animation, a tick at a time, and samples its keyframes for each bone.
 * Modifiers wrap the sampled result, the first one outermost.
 */
public class HumanoidAnimationController implements IAnimation {
    private final AnimationStateHandler stateHandler;
    private final MolangLoader engine;
    private final Set<String> bones = new LinkedHashSet<>();
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    private final IAnimation sampler = new IAnimation() {
        @Override
        public boolean isActive() {
            return animation != null;
        }

        @Override
        public void get3DTransform(PlayerAnimBone bone) {
            sample(bone);
        }
    };
    private Animation animation;
    private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;
    private float tick;
    private float partial;
    private boolean paused;

    public HumanoidAnimationController(AnimationStateHandler stateHandler,
            Function<HumanoidAnimationController, MolangLoader> engineFactory) {
        this.stateHandler = stateHandler;
        this.engine = engineFactory.apply(this);
    }

    public void registerTopPlayerAnimBone(String name) {
        bones.add(name);
    }

    public void triggerAnimation(Animation animation) {
        triggerAnimation(animation, 0);
    }

    public void triggerAnimation(Animation animation, int startTick) {
        this.animation = animation;
        this.tick = startTick;
        this.paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void unpause() {
        paused = false;
    }

    public void setFirstPersonMode(FirstPersonMode firstPersonMode) {
        this.firstPersonMode = firstPersonMode;
    }

    @Override
    public FirstPersonMode getFirstPersonMode() {
        return firstPersonMode;
    }

    public void addModifierLast(AbstractModifier modifier) {
        modifiers.add(modifier);
        for (int i = 0; i < modifiers.size(); i++) {
            modifiers.get(i).setAnim(i + 1 < modifiers.size() ? modifiers.get(i + 1) : sampler);
        }
    }

    private IAnimation top() {
        return modifiers.isEmpty() ? sampler : modifiers.getFirst();
    }

    @Override
    public boolean isActive() {
        return top().isActive();
    }

    @Override
    public void tick(AnimationData data) {
        for (AbstractModifier modifier : modifiers) modifier.tick(data);
        // The PlayState the handler returns is ignored in this stub, so returning STOP stops
        // nothing, unlike the library, where a STOP from the state handler stops the controller.
        if (animation == null) stateHandler.handle(this, data, next -> triggerAnimation(next));
        if (animation == null || paused) return;
        tick++;
        if (tick >= animation.length()) {
            if (animation.loop()) tick = 0;
            else animation = null;
        }
    }

    @Override
    public void setupAnim(AnimationData data) {
        partial = paused ? 0.0f : data.getPartialTick();
        top().setupAnim(data);
    }

    @Override
    public void get3DTransform(PlayerAnimBone bone) {
        top().get3DTransform(bone);
    }

    private void sample(PlayerAnimBone bone) {
        if (animation == null) return;
        if (!bones.isEmpty() && !bones.contains(bone.name)) return;
        Animation.BoneAnimation keys = animation.boneAnimations().get(bone.name);
        if (keys != null) keys.apply(bone, Math.min(tick + partial, animation.length()));
    }

    /** Asked each tick what to play when nothing was triggered. */
    @FunctionalInterface
    public interface AnimationStateHandler {
        PlayState handle(HumanoidAnimationController controller, AnimationData data, Consumer<Animation> setter);
    }
}
