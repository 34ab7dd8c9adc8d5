package dev.zallavik.aot.block;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Tracks which geyser block entities are loaded. Geysers are enqueued from any thread
 * and adopted on the server thread once their chunk holds them. Consumers read
 * {@link #loaded()} and never keep the entities.
 */
public final class GeyserLoads {
    // Pending geysers are held weakly and drained on the server thread; adopted ones
    // live in a synchronized weak map.
    private static final ConcurrentLinkedQueue<WeakReference<GasGeyserBlockEntity>> PENDING =
            new ConcurrentLinkedQueue<>();
    /**
     * Weak keys let geysers that nothing else references be collected. Iterating a synchronizedMap
     * needs a lock on the map itself, which is why snapshots are copied inside synchronized
     * blocks.
     */
    private static final Map<GasGeyserBlockEntity, Boolean> LOADED =
            Collections.synchronizedMap(new WeakHashMap<>());

    private GeyserLoads() {
    }

    /** Queues a geyser for adoption on the next server tick; safe from any thread. */
    public static void enqueue(GasGeyserBlockEntity geyser) {
        PENDING.add(new WeakReference<>(geyser));
    }

    /** Snapshot of the loaded geysers. */
    public static List<GasGeyserBlockEntity> loaded() {
        synchronized (LOADED) {
            return new ArrayList<>(LOADED.keySet());
        }
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Drain the pending queue, at most 256 entries per tick.
            int budget = Math.min(256, PENDING.size());
            for (int i = 0; i < budget; i++) {
                WeakReference<GasGeyserBlockEntity> ref = PENDING.poll();
                if (ref == null) {
                    break;
                }
                GasGeyserBlockEntity geyser = ref.get();
                if (geyser == null || geyser.isRemoved()) {
                    continue;
                }
                Level level = geyser.getLevel();
                if (level instanceof ServerLevel sl) {
                    BlockPos p = geyser.getBlockPos();
                    // A shift by 4 turns block coordinates into chunk coordinates and floors
                    // negatives: x = -1 gives chunk -1. getChunkNow does not load the chunk.
                    LevelChunk chunk = sl.getChunkSource().getChunkNow(p.getX() >> 4, p.getZ() >> 4);
                    if (chunk == null) {
                        PENDING.add(ref); // chunk not loaded yet; retry later
                        continue;
                    }
                    // Only adopt the instance the chunk actually holds at that position.
                    if (chunk.getBlockEntities().get(p) == geyser) {
                        LOADED.put(geyser, Boolean.TRUE);
                        geyser.refresh();
                    }
                }
            }
            // Every 600 ticks (30 seconds at 20 ticks per second) the whole registry is rechecked.
            if (server.getTickCount() % GeyserRules.REVIEW_TICKS != 0) {
                return;
            }
            List<GasGeyserBlockEntity> snapshot;
            synchronized (LOADED) {
                snapshot = new ArrayList<>(LOADED.keySet());
            }
            for (GasGeyserBlockEntity geyser : snapshot) {
                if (geyser.isRemoved()) {
                    LOADED.remove(geyser);
                    continue;
                }
                // Keep only geysers of this server that their chunk still holds.
                Level level = geyser.getLevel();
                // Geysers belonging to another server instance are dropped as well.
                if (!(level instanceof ServerLevel world) || world.getServer() != server) {
                    LOADED.remove(geyser);
                    continue;
                }
                BlockPos p = geyser.getBlockPos();
                LevelChunk chunk = world.getChunkSource().getChunkNow(p.getX() >> 4, p.getZ() >> 4);
                if (chunk != null && chunk.getBlockEntities().get(p) == geyser) {
                    geyser.refresh();
                } else {
                    LOADED.remove(geyser);
                }
            }
        });
        // Clear both registries when the server stops.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // Both registries are static and would otherwise outlive the server that filled them.
            PENDING.clear();
            LOADED.clear();
        });
    }
}
