/*
 * Handles a table block that takes gas from bottles a player holds against it, and gives back a
 * stored canister on an empty-hand click. useItemOn pours one bottle through depositBottles into
 * GasFillingTableBlockEntity, which clamps and saves the tank. useWithoutItem hands back the
 * entity's canister and rewrites the LOADED state. LOADED picks between the two outline shapes.
 * Both interactions change the world only on the server, while the client still reports success.
 */
package dev.zallavik.aot.block;

import dev.zallavik.aot.GasBottleItem;
import dev.zallavik.aot.harness.HarnessComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** Bottles poured onto the table fill its gas tank; an empty hand takes back a stored canister. */
public class GasFillingTableBlock extends Block implements EntityBlock {
    /**
     * Block state flag read by getShape; it is true while the entity's tank is above zero, and the
     * entity's own check also counts a stored canister.
     */
    public static final BooleanProperty LOADED = BooleanProperty.create("loaded");
    private static final VoxelShape EMPTY_SHAPE = Shapes.or(
            box(0.3, 6.7, 0.3, 15.7, 8.8, 15.7),
            box(0.85, 0, 0.85, 3.65, 7, 3.65),
            box(12.35, 0, 0.85, 15.15, 7, 3.65),
            box(0.85, 0, 12.35, 3.65, 7, 15.15),
            box(12.35, 0, 12.35, 15.15, 7, 15.15),
            box(3, 2.5, 1.5, 13, 3.5, 2.5),
            box(3, 2.5, 13, 13, 3.5, 14),
            box(1.5, 2.5, 3, 2.5, 3.5, 13),
            box(13, 2.5, 3, 14, 3.5, 13),
            box(5.1, 8.8, 6, 5.7, 12, 9.2),
            box(9.3, 8.8, 6, 9.9, 12, 9.2),
            box(5.1, 9, 8.6, 9.9, 12, 9.2),
            box(5.3, 8.8, 4.8, 9.7, 9.2, 9.2),
            box(1.8, 8.8, 11, 5.7, 14.6, 14.5),
            box(10.5, 8.8, 11, 14.3, 12.8, 13.5),
            box(10.2, 8.8, 4.35, 14.4, 14.6, 5.3),
            box(10.8, 8.8, 5.6, 13.4, 10.7, 8.1)
    );
    /**
     * Same outline as the empty table plus two upright boxes on top, so the shape grows only while
     * LOADED is true.
     */
    private static final VoxelShape LOADED_SHAPE = Shapes.or(EMPTY_SHAPE,
            box(6.1, 9.2, 5.6, 8.9, 15.72, 8.4),
            box(8.2, 9.2, 6.7, 9.8, 15.4, 7.3));

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(LOADED) ? LOADED_SHAPE : EMPTY_SHAPE;
    }

    public GasFillingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New tables start unloaded, which matches an entity whose tank starts at zero.
        this.registerDefaultState(this.stateDefinition.any().setValue(LOADED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LOADED);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // With no table entity here, TRY_WITH_EMPTY_HAND lets useWithoutItem handle the click, and
        // that method also finds no entity and passes.
        if (!(level.getBlockEntity(pos) instanceof GasFillingTableBlockEntity be)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (!(stack.getItem() instanceof GasBottleItem bottle)) {
            // An empty hand falls through to useWithoutItem to take back the canister; any other
            // item passes so its own use can run.
            return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.PASS;
        }
        // Each click pours one bottle; the server does the transfer and the client only returns
        // SUCCESS for the hand swing.
        if (!level.isClientSide()) depositBottles(player, stack, bottle, be, 1);
        return InteractionResult.SUCCESS;
    }

    /** Pours up to {@code bottles} full bottles from {@code stack} into the table's tank. */
    public static void depositBottles(Player player, ItemStack stack, GasBottleItem bottle,
            GasFillingTableBlockEntity be, int bottles) {
        int accepted = 0;
        // Stops once the requested count is poured or the held stack runs out.
        for (int poured = 0; poured < bottles && !stack.isEmpty(); poured++) {
            // A full tank sends the full message and returns at once, so bottles poured earlier in
            // this call get no sound, puff or level message.
            if (be.tank() >= GasFillingTableBlockEntity.TANK) {
                player.sendOverlayMessage(Component.translatable("block.kiwy_aot.gas_filling_table.tank_full"));
                return;
            }
            int gas = bottle.gas(stack);
            // A bottle with no gas ends the loop without being consumed.
            if (gas <= 0) break;
            // deposit may take less than the bottle holds; e.g. a tank at 4800 of 5000 takes 200
            // from a bottle holding 500, leaving 300.
            int transferred = be.deposit(gas);
            // Removed from the held stack only after the deposit, so this single bottle can be
            // returned in its new state.
            ItemStack one = stack.split(1);
            int left = gas - transferred;
            // A fully drained bottle is swapped for the item's empty bottle; a partly drained one
            // goes back with the leftover gas written on it.
            if (left == 0) {
                player.getInventory().placeItemBackInInventory(new ItemStack(bottle.emptyBottle()), Prediction.SERVER_ONLY);
            } else {
                HarnessComponents.setGas(one, left, bottle.capacity());
                player.getInventory().placeItemBackInInventory(one, Prediction.SERVER_ONLY);
            }
            accepted++;
        }
        // Sound and particles play once per call, not once per bottle.
        if (accepted > 0) {
            player.level().playSound(null, be.getBlockPos(), SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 1f, 1f);
            GasStation.puff(player.level(), be.getBlockPos(), 4);
        }
        be.showLevel(player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof GasFillingTableBlockEntity be)) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            if (!be.canister().isEmpty()) {
                player.getInventory().placeItemBackInInventory(be.canister(), Prediction.SERVER_ONLY);
                be.setCanister(ItemStack.EMPTY);
                // setTank with the current value runs the entity's change handling, which
                // recomputes LOADED from the tank and the canister.
                be.setTank(be.tank()); // refreshes the loaded state
                // Writes LOADED from the tank alone now that the canister is gone.
                level.setBlock(pos, state.setValue(LOADED, be.tank() > 0), Block.UPDATE_ALL);
            }
            // Sends the level on every server-side empty-hand click, with or without a canister.
            be.showLevel(player);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GasFillingTableBlockEntity(pos, state);
    }
}
