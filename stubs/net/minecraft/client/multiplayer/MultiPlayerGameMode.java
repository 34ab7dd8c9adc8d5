// Stand-in for the game's MultiPlayerGameMode (plain host stub).
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    public void dropItem(LocalPlayer player, boolean entireStack) {
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) return;
        ItemStack dropped = held.split(entireStack ? held.getCount() : 1);
        player.drop(dropped, false, Prediction.SERVER_ONLY);
    }
}
