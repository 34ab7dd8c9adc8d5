/*
 * Keeps a light block at each harness wearer's head or feet, updated at the end of every server
 * tick. ACTIVE maps a player's UUID to the level, position and light level of the light currently
 * placed for them. HarnessLightData records the same positions per level on disk, so chunk load
 * and unload, server start and server stop can remove lights that ACTIVE no longer knows about.
 * Death and disconnect remove a player's light at once. init() must run once to hook all of these
 * events.
 */
package dev.zallavik.aot.harness;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

public final class HarnessLightServer {
    private record Active(ServerLevel level, BlockPos pos, int levelValue) {}
    private static final Map<UUID, Active> ACTIVE = new HashMap<>();

    private HarnessLightServer() {}

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(HarnessLightServer::tick);
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer player) remove(player.getUUID());
            return true;
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                remove(handler.player.getUUID()));
        // Shifting the chunk's minimum block X right by 4 gives the chunk X, for example -32 >> 4
        // = -2. On load, a recorded light that an online player still owns is removed too; the
        // next tick finds no LIGHT block there and places it again.
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, loaded) ->
                cleanChunk(level, chunk.getPos().getMinBlockX() >> 4, chunk.getPos().getMinBlockZ() >> 4));
        ServerChunkEvents.CHUNK_UNLOAD.register((level, chunk) ->
                cleanChunk(level, chunk.getPos().getMinBlockX() >> 4, chunk.getPos().getMinBlockZ() >> 4));
        // Au démarrage, retire les lumières restées dans les chunks déjà chargés.
        ServerLifecycleEvents.SERVER_STARTED.register(HarnessLightServer::cleanLoadedChunks);
        ServerLifecycleEvents.SERVER_STOPPING.register(HarnessLightServer::removeAll);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ACTIVE.clear());
    }

    /**
     * The first pass drops entries for players no longer in the player list. The second pass then
     * removes, keeps or moves the light of each online player.
     */
    static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Active>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Active> entry = iterator.next();
            if (server.getPlayerList().getPlayer(entry.getKey()) == null) {
                // This calls remove(level, pos) instead of remove(UUID) because the map entry is
                // being removed through the iterator; changing ACTIVE directly here would break
                // the iteration.
                remove(entry.getValue().level(), entry.getValue().pos());
                iterator.remove();
            }
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!player.isAlive()
                    || !player.level().getGameRules().get(HarnessLightRules.HARNESS_LIGHT)
                    || !HarnessAccess.wearsHarness(player)) {
                remove(player.getUUID());
                continue;
            }

            ItemStack source = HarnessAccess.get(player, HarnessSlots.LIGHT);
            if (source.isEmpty() || !source.typeHolder().is(HarnessSlots.LIGHTS)) {
                remove(player.getUUID());
                continue;
            }

            int lightLevel = lightLevel(source);
            BlockPos target = target(player);
            Active previous = ACTIVE.get(player.getUUID());
            // The light is left alone only when the level, position and light level all match and
            // the block is still a LIGHT of that level. Any other case, such as a block cleared by
            // a chunk reload, leads to a new placement.
            if (previous != null
                    && previous.level() == player.level()
                    && previous.pos().equals(target)
                    && previous.levelValue() == lightLevel
                    && player.level().getBlockState(target).is(Blocks.LIGHT)
                    && player.level().getBlockState(target).getValue(LightBlock.LEVEL) == lightLevel) {
                continue;
            }
            // The old light goes first, so that when the target is the same position, canPlace no
            // longer sees a LIGHT block there.
            remove(player.getUUID());
            place(player, target, lightLevel);
        }
    }

    /**
     * Uses the light emission of the item's block when it is above zero. An item with no block
     * maps to AIR, which gives 0, so the light level falls back to 12.
     */
    private static int lightLevel(ItemStack source) {
        Block block = Block.byItem(source.getItem());
        int emission = block == net.minecraft.world.level.block.Blocks.AIR
                ? 0
                : block.defaultBlockState().getLightEmission();
        return emission > 0 ? emission : HarnessLightRules.FALLBACK_LEVEL;
    }

    private static BlockPos target(ServerPlayer player) {
        BlockPos feet = player.blockPosition();
        BlockPos headBlock = feet.above();
        // Prefers head height. The feet spot is not checked here; place re-checks it and does
        // nothing if it is blocked.
        // The player's own light already at head height keeps it there (canPlace refuses lights).
        Active own = ACTIVE.get(player.getUUID());
        // Without this check the target would flip every tick: the head light makes canPlace fail,
        // the light moves to the feet, then the free head spot draws it back.
        boolean ownHead = own != null && own.level() == player.level() && own.pos().equals(headBlock);
        return canPlace(player.level(), headBlock) || ownHead ? headBlock : feet;
    }

    private static boolean canPlace(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A waterlogged light block also reports a water fluid state, so LIGHT is checked first.
        return !state.is(Blocks.LIGHT)
                && (state.isAir() || state.getFluidState().is(net.minecraft.tags.FluidTags.WATER));
    }

    private static void place(ServerPlayer player, BlockPos pos, int lightLevel) {
        ServerLevel level = player.level();
        // If the target is blocked, the player gets no ACTIVE entry and the next tick tries again.
        if (!canPlace(level, pos)) return;
        HarnessLightData data = data(level);
        // The position is recorded before the block is set and taken out again if setBlock fails.
        data.add(pos);
        BlockState state = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, lightLevel);
        if (level.getFluidState(pos).is(net.minecraft.tags.FluidTags.WATER)) {
            state = state.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.WATERLOGGED, true);
        }
        if (level.setBlock(pos, state, Block.UPDATE_ALL)) {
            ACTIVE.put(player.getUUID(), new Active(level, pos.immutable(), lightLevel));
        } else {
            data.remove(pos);
        }
    }

    private static void remove(UUID playerId) {
        Active active = ACTIVE.remove(playerId);
        if (active != null) remove(active.level(), active.pos());
    }

    /**
     * The block is replaced only if it is still a LIGHT, so anything else that now stands there is
     * kept; a waterlogged light turns back into water. The record is always dropped.
     */
    private static void remove(ServerLevel level, BlockPos pos) {
        HarnessLightData data = data(level);
        BlockState state = level.getBlockState(pos);
        if (state.is(Blocks.LIGHT)) {
            BlockState restored = state.getFluidState().is(net.minecraft.tags.FluidTags.WATER)
                    ? Fluids.WATER.defaultFluidState().createLegacyBlock()
                    : Blocks.AIR.defaultBlockState();
            level.setBlock(pos, restored, Block.UPDATE_ALL);
        }
        data.remove(pos);
    }

    private static void removeAll(MinecraftServer server) {
        for (Active active : Map.copyOf(ACTIVE).values()) remove(active.level(), active.pos());
        ACTIVE.clear();
        // Also removes recorded positions that ACTIVE did not hold.
        cleanLoadedChunks(server);
    }

    private static void cleanLoadedChunks(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            HarnessLightData data = data(level);
            for (BlockPos pos : data.positions()) {
                // Only loaded chunks are cleaned here; recorded lights in other chunks are removed
                // when those chunks load.
                if (level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
                    remove(level, pos);
                }
            }
        }
    }
    private static void cleanChunk(ServerLevel level, int chunkX, int chunkZ) {
        HarnessLightData data = data(level);
        for (BlockPos pos : data.positions()) {
            // The arithmetic shift rounds down, so x = -1 gives chunk -1, x = 15 gives chunk 0 and
            // x = 16 gives chunk 1.
            if (pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ) remove(level, pos);
        }
    }
    private static HarnessLightData data(ServerLevel level) {
        // On first use this creates an empty HarnessLightData for the level.
        return level.getDataStorage().computeIfAbsent(HarnessLightData.TYPE);
    }
}
