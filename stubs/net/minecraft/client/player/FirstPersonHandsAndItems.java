// Stand-in for the game's FirstPersonHandsAndItems (plain host stub).
package net.minecraft.client.player;

import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.world.item.ItemStack;

public class FirstPersonHandsAndItems {
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private ItemStack offHandItem = ItemStack.EMPTY;
    private float mainHandHeight = 1.0f;
    private float offHandHeight = 1.0f;

    public void tick(LocalPlayer player) {
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        // A hand whose item changed drops out of view and rises again with the new item.
        if (!shouldInstantlyReplaceVisibleItem(mainHandItem, main, player)) mainHandHeight = 0.0f;
        else mainHandHeight = Math.min(1.0f, mainHandHeight + 0.4f);
        if (!shouldInstantlyReplaceVisibleItem(offHandItem, off, player)) offHandHeight = 0.0f;
        else offHandHeight = Math.min(1.0f, offHandHeight + 0.4f);
        // The shown item is replaced on the same tick here; the game lowers a hand by at most 0.4
        // per tick and swaps the item once it is nearly hidden.
        mainHandItem = main.copy();
        offHandItem = off.copy();
    }

    private boolean shouldInstantlyReplaceVisibleItem(ItemStack visible, ItemStack next, LocalPlayer player) {
        return ItemStack.matches(visible, next);
    }

    public void extractRenderState(LocalPlayer player, float partialTicks, FirstPersonHandsAndItemsRenderState state) {
        state.mainHandItem = mainHandItem;
        state.offHandItem = offHandItem;
        state.mainHandHeight = mainHandHeight;
        state.offHandHeight = offHandHeight;
        state.handRenderSelection = offHandItem.isEmpty()
                ? FirstPersonHandsAndItemsRenderState.HandRenderSelection.RENDER_MAIN_HAND_ONLY
                : FirstPersonHandsAndItemsRenderState.HandRenderSelection.RENDER_BOTH_HANDS;
    }
}
