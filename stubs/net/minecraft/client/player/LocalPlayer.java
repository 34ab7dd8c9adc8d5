// Stand-in for the game's LocalPlayer (plain host stub).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.GameProfile;
import net.minecraft.world.entity.player.Player;

/** The client's own player; it moves itself from the key input (xxa/zza, jumping) each tick. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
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
