/*
 * Stores a filling table's pooled gas, up to TANK units, plus an optional canister, and keeps the
 * block's LOADED flag in step with them. Gas enters through deposit and leaves through drawGas,
 * and both go through setTank, so the clamp, the save mark and the state update happen in one
 * place. The tank and canister are saved under "tank" and "canister". When the block is removed,
 * both are dropped as items.
 */
package dev.zallavik.aot.block;

import dev.zallavik.aot.ModBlocks;
import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.harness.HarnessComponents;
import dev.zallavik.aot.harness.OdmGas;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Holds the tank a filling table has pooled from poured bottles. */
public class GasFillingTableBlockEntity extends BlockEntity implements GasStation {
    /**
     * Upper bound of the tank; setTank, deposit and loading all clamp to it.
     */
    public static final int TANK = 5_000;

    private int tank;
    private ItemStack canister = ItemStack.EMPTY;

    public GasFillingTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.GAS_FILLING_TABLE_ENTITY, pos, state);
    }

    public int tank() { return this.tank; }

    public void setTank(int units) {
        // Clamps any input into range; e.g. -5 becomes 0 and 6000 becomes 5000.
        this.tank = Math.clamp(units, 0, TANK);
        changed();
    }

    /** Adds up to {@code units} of gas to the tank; returns how much was actually accepted. */
    public int deposit(int units) {
        // Accepts only the free room; a tank at 4800 offered 500 takes 200 and reports 200.
        int moved = Math.clamp(units, 0, TANK - this.tank);
        if (moved > 0) setTank(this.tank + moved);
        return moved;
    }

    @Override
    public int stationGas() { return this.tank; }

    @Override
    public int drawGas(int max) {
        // Gives no more than the tank holds; e.g. a tank of 7 asked for 10 gives 7 and ends at 0.
        int moved = Math.clamp(max, 0, this.tank);
        if (moved > 0) setTank(this.tank - moved);
        return moved;
    }

    public void showLevel(Player player) {
        player.sendOverlayMessage(Component.translatable(
                "block.kiwy_aot.gas_filling_table.tank", this.tank, TANK));
    }

    public ItemStack canister() { return this.canister; }

    public void setCanister(ItemStack stack) {
        this.canister = stack;
        setChanged();
    }

    /** The block shows as loaded while there is gas in the tank or a canister is stored. */
    private void changed() {
        setChanged();
        // The block state changes only on the server, and only once the entity is placed in a
        // level.
        if (this.level == null || this.level.isClientSide()) return;
        BlockState state = getBlockState();
        boolean loaded = this.tank > 0 || !this.canister.isEmpty();
        // Skips the write when the flag already matches, and when the state lacks the property.
        if (state.hasProperty(GasFillingTableBlock.LOADED) && state.getValue(GasFillingTableBlock.LOADED) != loaded) {
            this.level.setBlock(this.worldPosition, state.setValue(GasFillingTableBlock.LOADED, loaded), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Clamped so an out-of-range saved value cannot exceed the tank.
        this.tank = Math.clamp(input.getIntOr("tank", 0), 0, TANK);
        this.canister = input.read("canister", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("tank", this.tank);
        // An empty canister is not written, and loading then falls back to an empty stack.
        if (!this.canister.isEmpty()) output.store("canister", ItemStack.CODEC, this.canister);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (this.level == null) return;
        // Drops land at the centre of the block's top face.
        double x = pos.getX() + 0.5, y = pos.getY() + 1, z = pos.getZ() + 0.5;
        if (!this.canister.isEmpty()) {
            Containers.dropItemStack(this.level, x, y, z, this.canister);
            this.canister = ItemStack.EMPTY;
        }
        // The remaining tank drops as canisters of up to 1000 units each.
        while (this.tank > 0) {
            // For example, a tank of 2500 with a MAX of 1000 drops canisters of 1000, 1000 and
            // 500.
            int chunk = Math.min(this.tank, OdmGas.MAX);
            ItemStack canister = new ItemStack(ModItems.GAS_CANISTER);
            HarnessComponents.setGas(canister, chunk, OdmGas.MAX);
            this.tank -= chunk;
            Containers.dropItemStack(this.level, x, y, z, canister);
        }
    }
}
