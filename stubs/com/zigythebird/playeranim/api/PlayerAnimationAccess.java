// Stand-in for the player animation library's PlayerAnimationAccess (not served by any registry here).
package com.zigythebird.playeranim.api;

import com.zigythebird.playeranimcore.animation.layered.AnimationStack;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.entity.Avatar;

public class PlayerAnimationAccess {
    /** Fired once per avatar when its animation stack is made, so layers can be added to it. */
    public static final Event<AnimationRegister> REGISTER_ANIMATION_EVENT = new Event<>(listeners -> (player, manager) -> {
        for (AnimationRegister listener : listeners) {
            listener.registerAnimation(player, manager);
        }
    });

    @FunctionalInterface
    public interface AnimationRegister {
        void registerAnimation(Avatar player, AnimationStack manager);
    }
}
