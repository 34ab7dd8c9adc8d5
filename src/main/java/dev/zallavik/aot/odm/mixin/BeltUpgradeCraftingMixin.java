/*
 * When a large tool belt is taken from a crafting result slot, finds the tool belt among the
 * ingredients and hands both stacks to BeltAccess, so the stored tools carry over to the upgraded
 * belt.
 */
package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.harness.BeltAccess;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Carries the tool belt's tools through the belt→large-belt crafting upgrade. */
@Mixin(ResultSlot.class)
public abstract class BeltUpgradeCraftingMixin {
    /**
     * The grid this result slot reads from; at the head of onTake the ingredients have not yet
     * been consumed, so the old belt is still here.
     */
    @Shadow
    @Final
    private CraftingContainer craftSlots;

    @Inject(method = "onTake", at = @At("HEAD"))
    private void kiwy$copyBeltTools(Player player, ItemStack result, CallbackInfo ci) {
        if (!result.is(ModItems.LARGE_TOOL_BELT))
            return;

        for (int i = 0; i < this.craftSlots.getContainerSize(); i++) {
            ItemStack ingredient = this.craftSlots.getItem(i);
            // Only the first tool belt found is copied, because the loop returns right after it.
            if (ingredient.is(ModItems.TOOL_BELT)) {
                BeltAccess.copyForUpgrade(ingredient, result);
                return;
            }
        }
    }
}
