// Stand-in for the game's HumanoidRenderState (plain host stub).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState extends ArmedEntityRenderState {
    public ItemStack legsEquipment = ItemStack.EMPTY;
}
