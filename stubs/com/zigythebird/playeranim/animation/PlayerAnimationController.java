// Stand-in for the player animation library's PlayerAnimationController (not served by any registry here).
package com.zigythebird.playeranim.animation;

import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.animation.HumanoidAnimationController;
import com.zigythebird.playeranimcore.molang.MolangLoader;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

public class PlayerAnimationController extends HumanoidAnimationController {
    private final Avatar avatar;

    public PlayerAnimationController(Avatar avatar, AnimationStateHandler stateHandler) {
        super(stateHandler, MolangLoader::createNewEngine);
        this.avatar = avatar;
    }

    /** False when no pose file holds an animation of that name. */
    public boolean triggerAnimation(Identifier id, int startTick) {
        Animation animation = PlayerAnimResources.getAnimation(id);
        if (animation == null) return false;
        triggerAnimation(animation, startTick);
        return true;
    }
}
