/*
 * Defines a geyser block that refills gas bottles from a GasGeyserBlockEntity's regrowing supply
 * and shows that supply as a LEVEL from 0 to 3. Each click first refreshes the entity on the
 * server. The block then either tops up a partly filled gas bottle or turns an empty bottle into
 * the matching full bottle type, holding whatever the geyser can give. A claimed geyser
 * (blocksGas) or a dry one only sends a message. Ticking runs only on clients, where GeyserPlume
 * animates the plume from LEVEL.
 */
package dev.zallavik.aot.block;

import dev.zallavik.aot.GasBottleItem;
import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.harness.HarnessComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A spring of renewing gas that fills bottles. {@code LEVEL} (0 to 3) is its visual fill state.
 */
public final class GasGeyserBlock extends Block implements EntityBlock {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 3);

    public GasGeyserBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New geysers show the top level, matching an entity that starts at GeyserRules.CAPACITY.
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 3));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GasGeyserBlockEntity(pos, state);
    }

    /** Only clients tick the geyser, to animate its plume. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null gives the server no ticker, so regrowth happens lazily through refresh
        // rather than every tick.
        if (!level.isClientSide()) return null;
        // The plume reads the block state's LEVEL, which the server keeps current through the
        // entity.
        return (world, pos, blockState, entity) -> GeyserPlume.tick(world, pos, blockState.getValue(LEVEL));
    }

    /**
     * Maps an empty bottle item to the gas bottle type whose emptyBottle it is, checking the four
     * bottle items in order; returns null when none matches.
     */
    private static GasBottleItem fullBottle(ItemStack empty) {
        for (Item entry : new Item[] {
                ModItems.GAS_BOTTLE_GLASS, ModItems.GAS_BOTTLE_COPPER,
                ModItems.GAS_BOTTLE_IRON, ModItems.GAS_BOTTLE_DIAMOND
        }) {
            // Assumes each listed item is a GasBottleItem.
            GasBottleItem bottle = (GasBottleItem) entry;
            if (empty.is(bottle.emptyBottle())) return bottle;
        }
        return null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Settles regrowth and the claim before any check below reads the geyser.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof GasGeyserBlockEntity geyser) geyser.refresh();
        if (stack.getItem() instanceof GasBottleItem filled) {
            if (!level.isClientSide() && level.getBlockEntity(pos) instanceof GasGeyserBlockEntity geyser) {
                // Room left in the held bottle; e.g. a bottle holding 400 of 1000 has 600 space.
                int space = filled.capacity() - filled.gas(stack);
                // A full bottle passes on the server, though the client side still returns SUCCESS
                // below.
                if (space <= 0) return InteractionResult.PASS;
                // A claimed geyser refuses gas only while claims are active in the level, and
                // still reports SUCCESS.
                if (geyser.blocksGas()) {
                    player.sendOverlayMessage(Component.translatable("block.kiwy_aot.gas_geyser.taken"));
                    return InteractionResult.SUCCESS;
                }
                if (geyser.gas() == 0) {
                    player.sendOverlayMessage(Component.translatable("block.kiwy_aot.gas_geyser.dry"));
                    return InteractionResult.SUCCESS;
                }
                // Only one bottle of the held stack is filled; the rest stay in hand.
                ItemStack one = stack.split(1);
                // extract takes at most the space; e.g. space 600 from a geyser holding 250 leaves
                // the bottle at 650.
                HarnessComponents.setGas(one, filled.gas(one) + geyser.extract(space), filled.capacity());
                player.getInventory().placeItemBackInInventory(one, Prediction.SERVER_ONLY);
                level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1f, 0.8f);
                GasStation.puff(level, pos, 5);
            }
            return InteractionResult.SUCCESS;
        }

        // Items that are neither a gas bottle nor a matching empty bottle pass.
        GasBottleItem bottle = fullBottle(stack);
        if (bottle == null) return InteractionResult.PASS;
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof GasGeyserBlockEntity geyser) {
            if (geyser.blocksGas()) {
                player.sendOverlayMessage(Component.translatable("block.kiwy_aot.gas_geyser.taken"));
                return InteractionResult.SUCCESS;
            }
            if (geyser.gas() == 0) {
                player.sendOverlayMessage(Component.translatable("block.kiwy_aot.gas_geyser.dry"));
                return InteractionResult.SUCCESS;
            }
            ItemStack filled = new ItemStack(bottle);
            // The new bottle gets what the geyser can give, which is less than capacity when the
            // geyser is low.
            HarnessComponents.setGas(filled, geyser.extract(bottle.capacity()), bottle.capacity());
            // The empty bottle is consumed only after the filled one is prepared.
            stack.shrink(1);
            player.getInventory().placeItemBackInInventory(filled, Prediction.SERVER_ONLY);
            level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1f, 0.8f);
            GasStation.puff(level, pos, 5);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // An empty-hand click still refreshes the geyser so its LEVEL catches up, but passes so
        // the click does nothing else.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof GasGeyserBlockEntity geyser) geyser.refresh();
        return InteractionResult.PASS;
    }
}
