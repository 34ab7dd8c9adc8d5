package dev.zallavik.aot.worldgen;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Regiones de geiseres: celdas de 35x35 chunks; cada una elige por semilla un chunk focal,
 * el unico donde puede nacer su geiser, y solo se coloca uno por region.
 */
public final class GeyserRegion {

    /** Ancho de la celda, en chunks. */
    public static final int CHUNKS = 35;

    // Claves de las regiones ya reclamadas.
    private static final Set<Long> PLACED = ConcurrentHashMap.newKeySet();

    private GeyserRegion() {}

    /** Es este chunk el focal de su region? */
    public static boolean chosen(long seed, int chunkX, int chunkZ) {
        // floorDiv keeps negative chunks in the right cell: chunk -1 belongs to region -1, not
        // region 0.
        int rx = Math.floorDiv(chunkX, CHUNKS), rz = Math.floorDiv(chunkZ, CHUNKS);
        // Multiplication binds tighter than XOR, so each region coordinate is scaled before it is
        // mixed with the seed.
        long h = mix(seed ^ rx * 0x9E3779B97F4A7C15L ^ rz * 0xC2B2AE3D27D4EB4FL);
        // The low bits pick the X offset and the bits from 20 up pick the Z offset, each 0 to 34,
        // giving one focal chunk per region.
        return Math.floorMod(chunkX, CHUNKS) == (int) Math.floorMod(h, (long) CHUNKS)
                && Math.floorMod(chunkZ, CHUNKS) == (int) Math.floorMod(h >>> 20, (long) CHUNKS);
    }

    /** Reclama la region del chunk. False si ya estaba reclamada. */
    public static boolean claim(long seed, int chunkX, int chunkZ) {
        // Region X fills the high 32 bits and region Z the low 32. The mask stops a negative Z
        // from sign-extending over X.
        long key = mix(seed ^ ((long) Math.floorDiv(chunkX, CHUNKS) << 32
                ^ (Math.floorDiv(chunkZ, CHUNKS) & 0xFFFFFFFFL)));
        // Claims live only in this static set for the life of the process. They are keyed by seed,
        // not by level.
        return PLACED.add(key);
    }

    /** Libera la region del chunk para que pueda volver a reclamarse. */
    public static void release(long seed, int chunkX, int chunkZ) {
        PLACED.remove(mix(seed ^ ((long) Math.floorDiv(chunkX, CHUNKS) << 32
                ^ (Math.floorDiv(chunkZ, CHUNKS) & 0xFFFFFFFFL))));
    }

    /**
     * Spreads every input bit over the whole result, so neighbouring regions get unrelated focal
     * offsets.
     */
    private static long mix(long h) {
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return h;
    }
}
