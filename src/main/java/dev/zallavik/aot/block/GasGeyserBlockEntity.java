/*
 * Tracks a geyser's gas, which regrows over game time, and its claim status, and exposes both to
 * the block and to GasStation users. Regrowth is lazy: every read or draw calls refresh. refresh
 * classifies an unchecked claim once, then credits the ticks elapsed since lastUpdate. Every
 * change pushes the matching LEVEL into the block state. Gas, clock, claim and guardian IDs are
 * saved, with a version key so older saves are scaled on load.
 */
package dev.zallavik.aot.block;

import dev.zallavik.aot.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class GasGeyserBlockEntity extends BlockEntity implements GasStation {
    public enum Claim {
        UNCHECKED, FREE, TAKEN, RECLAIMED
    }

    private int gas = GeyserRules.CAPACITY;
    /**
     * -1 marks a clock that has not started; refreshAt then starts it without crediting gas.
     */
    private long lastUpdate = -1;
    private Claim claim = Claim.UNCHECKED;
    private final List<UUID> guardians = new ArrayList<>();
    /**
     * Package-private counters that setClaim resets to zero whenever the claim changes.
     */
    int missingChecks;
    int failedChecks;

    public GasGeyserBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.GAS_GEYSER_ENTITY, pos, state);
    }

    public int gas() { refresh(); return this.gas; }
    public void refresh() {
        if (this.level == null || this.level.isClientSide()) return;
        // Classification runs only while the claim is UNCHECKED.
        if (this.claim == Claim.UNCHECKED) GeyserClaims.classify(this);
        refreshAt(this.level.getGameTime());
    }
    public Claim claim() { return this.claim; }
    public void setClaim(Claim claim) {
        this.claim = claim;
        // Guardian IDs are kept only for a TAKEN claim.
        if (claim != Claim.TAKEN) this.guardians.clear();
        this.failedChecks = 0;
        this.missingChecks = 0;
        setChanged();
    }
    public boolean isTaken() { return this.claim == Claim.TAKEN; }
    public boolean blocksGas() {
        return isTaken() && GeyserClaims.active(this.level);
    }
    /**
     * Returns a copy, so callers cannot change the stored list.
     */
    public List<UUID> guardians() { return List.copyOf(this.guardians); }
    void addGuardian(UUID id) {
        this.guardians.add(id);
        setChanged();
    }
    boolean removeGuardian(UUID id) {
        boolean removed = this.guardians.remove(id);
        if (removed) setChanged();
        return removed;
    }
    void clearGuardians() {
        this.guardians.clear();
        setChanged();
    }

    /** Regenerates one unit of gas per 240 ticks since the last update, up to 4000. */
    public void refreshAt(long now) {
        // Also restarts the clock when now is earlier than the last update, so a backwards jump in
        // game time cannot produce negative progress.
        boolean initialClock = this.lastUpdate < 0 || now < this.lastUpdate;
        if (initialClock) this.lastUpdate = now;
        int previous = this.gas;
        // Counts whole periods only; e.g. lastUpdate 1000, now 1500 and 240 ticks per unit give
        // progress 2 and lastUpdate 1480, so the leftover 20 ticks count toward the next unit.
        long progress = (now - this.lastUpdate) / GeyserRules.REGEN_TICKS;
        if (progress > 0) {
            this.gas = (int) Math.min(GeyserRules.CAPACITY, this.gas + progress);
            this.lastUpdate += progress * GeyserRules.REGEN_TICKS;
        }
        // While full, the clock follows now, so time spent full is not banked as extra regrowth
        // after the next draw.
        if (this.gas == GeyserRules.CAPACITY) this.lastUpdate = now;
        if (initialClock || this.gas != previous) {
            setChanged();
        }
        updateVisual();
    }

    @Override
    public void setLevel(Level world) {
        super.setLevel(world);
        // Queues the entity with GeyserLoads when it is placed or loaded on the server.
        if (!world.isClientSide()) GeyserLoads.enqueue(this);
    }

    public void setGas(int amount) {
        // Settles pending regrowth first, so time that passed before this call is not later
        // credited on top of the new amount.
        refresh();
        this.gas = GeyserRules.clamp(amount);
        setChanged();
        updateVisual();
    }

    private void updateVisual() {
        if (this.level == null || this.level.isClientSide()) return;
        BlockState state = getBlockState();
        int visual = GeyserRules.level(this.gas);
        if (state.getValue(GasGeyserBlock.LEVEL) != visual) {
            this.level.setBlock(this.worldPosition, state.setValue(GasGeyserBlock.LEVEL, visual), Block.UPDATE_ALL);
        }
    }

    @Override
    public int stationGas() {
        refresh();
        // A claimed geyser in an active level reports and gives nothing.
        return blocksGas() ? 0 : gas();
    }

    @Override
    public int drawGas(int max) {
        refresh();
        return blocksGas() ? 0 : extract(max);
    }

    @Override
    public String emptyMessage() {
        return blocksGas() ? "block.kiwy_aot.gas_geyser.taken" : GasStation.super.emptyMessage();
    }

    public int extract(int capacity) {
        refresh();
        // Negative requests give 0; e.g. gas 300 asked for 1000 gives 300 and leaves 0.
        int extracted = Math.min(this.gas, Math.max(0, capacity));
        setGas(this.gas - extracted);
        return extracted;
    }

    @Override
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
        super.loadAdditional(input);
        int stored = input.getIntOr("gas", GeyserRules.CAPACITY);
        // Saves without a version are capped at 2000 and scaled up by two.
        int migrated = input.getIntOr("geyserVersion", 0) == 0
                ? Math.clamp(stored, 0, 2_000) * 2 : stored;
        // For example, an unversioned 1500 becomes 3000, and 2500 is capped to 2000 and becomes
        // 4000 before this clamp.
        this.gas = GeyserRules.clamp(migrated);
        this.lastUpdate = input.getLongOr("lastUpdate", -1L);
        int storedClaim = input.getIntOr("claim", 0);
        // Ordinals outside the enum are clamped; e.g. 7 loads as RECLAIMED and -1 as UNCHECKED.
        this.claim = Claim.values()[Math.clamp(storedClaim, 0, Claim.values().length - 1)];
        this.guardians.clear();
        this.guardians.addAll(input.read("guardians", UUIDUtil.CODEC.listOf()).orElse(List.of()));
    }

    @Override
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("gas", this.gas);
        // Marks the save as current, so the next load does not scale the gas again.
        output.putInt("geyserVersion", 1);
        output.putLong("lastUpdate", this.lastUpdate);
        output.putInt("claim", this.claim.ordinal());
        if (!this.guardians.isEmpty()) output.store("guardians", UUIDUtil.CODEC.listOf(), List.copyOf(this.guardians));
    }
}
