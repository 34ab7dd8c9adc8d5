// Stand-in for the game's FirstPersonHandsAndItemsRenderState (plain host stub).
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.item.ItemStack;

public class FirstPersonHandsAndItemsRenderState {
    public ItemStack mainHandItem = ItemStack.EMPTY;
    public ItemStack offHandItem = ItemStack.EMPTY;
    public final ItemStackRenderState mainHandRenderState = new ItemStackRenderState();
    public final ItemStackRenderState offHandRenderState = new ItemStackRenderState();
    public HandRenderSelection handRenderSelection = HandRenderSelection.RENDER_BOTH_HANDS;
    public float mainHandHeight = 1.0f;
    public float offHandHeight = 1.0f;

    public static enum HandRenderSelection {
        RENDER_BOTH_HANDS,
        RENDER_MAIN_HAND_ONLY,
        RENDER_OFF_HAND_ONLY
    }
}
