/*
 * Tracks loaded overworld chunks whose stored geyser version is older than VERSION and works
 * through them on server ticks. Chunk loads call enqueue, which files positions per level. At the
 * end of each tick the queue is drained within a shared budget. Chunks whose 3x3 neighbourhood is
 * not loaded go back to the tail, and ready chunks go to process, which stamps the persistent
 * version attachment. A properties file read at server start can switch the migration off.
 */
package dev.zallavik.aot.worldgen;

import com.mojang.serialization.Codec;

import dev.zallavik.aot.KiwyAot;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Migracion de geiseres para chunks ya generados del overworld: cada chunk cargado con una
 * version anterior se encola y se procesa una sola vez, marcando la version en el chunk.
 */
public final class GeyserRetroactive {

    /**
     * Chunks marked below this value are queued. Raising it requeues every chunk marked earlier.
     */
    public static final int VERSION = 4;
    /**
     * Maximum number of process calls per server tick, counted across all levels together.
     */
    public static final int BUDGET = 4;

    /**
     * Persistent, so the version mark is saved with the chunk and survives restarts.
     */
    public static final AttachmentType<Integer> VERSION_MARK = AttachmentRegistry.createPersistent(
            KiwyAot.id("geyser_gen_version"), Codec.INT);

    /**
     * Keyed weakly by level. The LinkedHashSet keeps queue order and ignores a position that is
     * loaded again while already queued.
     */
    private static final Map<ServerLevel, LinkedHashSet<ChunkPos>> PENDING = new WeakHashMap<>();
    private static boolean enabled = true;

    private GeyserRetroactive() {}

    public static boolean enabled() { return enabled; }

    public static void setEnabled(boolean value) { enabled = value; }

    public static int version(ChunkAccess chunk) {
        // A chunk with no mark reads as 0, so it always counts as older than VERSION.
        return chunk.getAttachedOrElse(VERSION_MARK, 0);
    }

    public static void mark(ChunkAccess chunk) {
        chunk.setAttached(VERSION_MARK, VERSION);
    }

    public static void enqueue(ServerLevel world, LevelChunk chunk) {
        // Nothing is queued outside the overworld or while disabled.
        if (!world.dimension().equals(Level.OVERWORLD) || !enabled) return;
        if (version(chunk) >= VERSION) return;
        PENDING.computeIfAbsent(world, k -> new LinkedHashSet<>()).add(chunk.getPos());
    }

    public static void init() {
        // The config is read on every server start, before chunks load for that server.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> loadConfig(FabricLoader.getInstance()
                .getConfigDir().resolve("kiwy-aot-geysers.properties")));
        registerEvents();
    }

    public static void loadConfig(Path path) {
        Properties properties = new Properties();
        try {
            if (Files.exists(path)) {
                try (InputStream input = Files.newInputStream(path)) {
                    properties.load(input);
                }
            } else {
                // A missing file is created with the migration on.
                properties.setProperty("retroactive_geysers", "true");
                try (OutputStream output = Files.newOutputStream(path)) {
                    properties.store(output, "Geiseres: migracion una vez por chunk; "
                            + "reiniciar tras cambiar.");
                }
            }
        } catch (IOException e) {
            // A read or write failure aborts startup instead of silently using the default.
            throw new IllegalStateException("No se pudo leer la configuracion de geiseres", e);
        }
        // Boolean.parseBoolean accepts only "true" in any case. Any other value disables the
        // migration.
        enabled = Boolean.parseBoolean(properties.getProperty("retroactive_geysers", "true"));
    }

    private static void registerEvents() {
        ServerChunkEvents.CHUNK_LOAD.register(
                (world, chunk, newChunk) -> enqueue(world, chunk));

        // Cada tick procesa como mucho BUDGET chunks en total. Los ya marcados se saltan sin
        // gastar presupuesto.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The budget is reset on each tick and shared by all levels in the map.
            int budget = BUDGET;
            for (var entry : PENDING.entrySet()) {
                ServerLevel world = entry.getKey();
                // Skips levels that belong to a different server instance.
                if (world.getServer() != server) continue;
                // Se revisan como mucho 32 entradas por mundo; los chunks sin vecinos cargados
                // vuelven al final de la cola.
                int toCheck = Math.min(entry.getValue().size(), 32);
                // At most min(size, 32) entries are taken per level. With 3 queued chunks that are
                // not ready, each is rotated to the tail once and the loop stops.
                while (toCheck-- > 0 && budget > 0 && !entry.getValue().isEmpty()) {
                    Iterator<ChunkPos> it = entry.getValue().iterator();
                    ChunkPos pos = it.next();
                    // Removes the oldest entry before any checks, so each entry is either dropped
                    // or re-added at the tail.
                    it.remove();
                    var chunk = world.getChunkSource().getChunkNow(pos.x(), pos.z());
                    // Chunks unloaded since being queued are dropped, not re-added. Loading them
                    // again queues them anew through the load event.
                    if (chunk == null || !enabled || version(chunk) >= VERSION) continue;
                    if (!neighborsLoaded(world, chunk)) {
                        entry.getValue().add(pos);
                        continue;
                    }
                    process(world, chunk);
                    // Only chunks that reach process spend budget. Skipped and requeued entries do
                    // not.
                    budget--;
                }
            }
        });
        // Empties the queue so a later server in the same process starts clean.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> PENDING.clear());
    }

    /** El chunk y sus 8 vecinos estan cargados. */
    private static boolean neighborsLoaded(ServerLevel world, LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (world.getChunkSource().getChunkNow(pos.x() + dx, pos.z() + dz) == null) return false;
        // True only when all nine chunks, the centre included, are loaded right now.
        return true;
    }

    /**
     * Migra el chunk en el hilo servidor. Devuelve true si el chunk quedo marcado con la version actual.
     */
    public static boolean process(ServerLevel world, LevelChunk chunk) {
        // Must run on the server thread. The tick handler calls it from there.
        if (!world.getServer().isSameThread()) {
            throw new IllegalStateException("Migración fuera del hilo servidor");
        }
        if (!enabled || !world.dimension().equals(Level.OVERWORLD)) return false;
        if (version(chunk) >= VERSION) return false;
        if (!neighborsLoaded(world, chunk)) return false;
        // Stamps VERSION, so later loads of this chunk fail the version check in enqueue.
        mark(chunk);
        return true;
    }
}
