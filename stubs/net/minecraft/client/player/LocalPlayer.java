// Stand-in for the game's LocalPlayer (plain host stub).
package net.minecraft.client.player;

import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import com.zigythebird.playeranimcore.animation.AnimationData;
import com.zigythebird.playeranimcore.animation.layered.AnimationStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.GameProfile;
import net.minecraft.world.entity.player.Player;

/** The client's own player; it moves itself from the key input (xxa/zza, jumping) each tick. */
public class LocalPlayer extends Player {
    /** The animation library's layers of this player: made with the player, ticked with it. */
    private final AnimationStack animationStack = new AnimationStack();

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
        PlayerAnimationAccess.REGISTER_ANIMATION_EVENT.invoker().registerAnimation(this, animationStack);
    }

    @Override
    public void tick() {
        super.tick();
        animationStack.tick(new AnimationData(0.0F, 0.0F, false));
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    @Override
    public void sendOverlayMessage(Component message) {
        System.out.println("[overlay] " + message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[chat] " + message.getString());
    }
}
