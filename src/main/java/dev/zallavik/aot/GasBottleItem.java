package dev.zallavik.aot;

import dev.zallavik.aot.block.GasFillingTableBlock;
import dev.zallavik.aot.block.GasFillingTableBlockEntity;
import dev.zallavik.aot.harness.HarnessComponents;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

/**
 * A bottle of ODM gas. Tiers differ in capacity and in the empty container they belong to.
 * Gas is carried in the shared {@link HarnessComponents} gas component; a stack without it reads as full.
 */
public class GasBottleItem extends Item {
    private final int capacity;
    private final Item emptyBottle;

    public GasBottleItem(Properties properties, int capacity, Item emptyBottle) {
        super(properties);
        this.capacity = capacity;
        this.emptyBottle = emptyBottle;
    }

    public int capacity() {
        return capacity;
    }

    /** Crouch-clicking a Gas Filling Table deposits the whole stack into it. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Without crouching, or on any other block, PASS lets the normal item use run.
        if (player == null || !player.isSecondaryUseActive()
                || !(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof GasFillingTableBlockEntity table)) {
            return InteractionResult.PASS;
        }
        // Only the server moves the stack. The client still returns SUCCESS so the hand swings
        // without waiting.
        if (!context.getLevel().isClientSide()) {
            ItemStack stack = context.getItemInHand();
            GasFillingTableBlock.depositBottles(player, stack, this, table, stack.getCount());
        }
        return InteractionResult.SUCCESS;
    }

    /** The empty container that belongs to this bottle tier. */
    public Item emptyBottle() {
        return emptyBottle;
    }

    /**
     * Stored gas is clamped to this tier's capacity, so a stack carrying 300 gas in a 250 bottle
     * reads 250. A stack without the component gets capacity as its default and so reads as full.
     */
    public int gas(ItemStack stack) {
        return Math.min(capacity, HarnessComponents.getGas(stack, capacity));
    }

    // --- gas gauge, shown on the bottle itself once it is no longer full ---

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Since gas() never exceeds capacity, the gauge appears only once some gas has been used.
        return gas(stack) < capacity;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Maps gas onto the 13-pixel bar. A glass bottle (75) holding 30 gas gives round(13 × 30 /
        // 75) = round(5.2) = 5.
        return Math.round(13.0F * gas(stack) / capacity);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 5623039;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);
        tooltip.accept(Component.translatable("item.kiwy_aot.gas_bottle.gas", gas(stack), capacity));
    }
}
