package dev.zallavik.aot.client.render;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Selección de LOD con presupuesto por distancia. Matemática pura.
 *
 * <p>Umbrales por tamaño de pantalla estimado (≈ altura·escala/distancia):
 * cuanto más lejos, más grueso el LOD, hasta el nivel 3.</p>
 */
public final class TitanLodPlanner {

    public static final int MAX_LOD0 = 2;
    public static final int MAX_LOD1 = 6;

    static final double LOD0_SCREEN = 0.60,
            LOD1_SCREEN = 0.25, LOD2_SCREEN = 0.10;

    private TitanLodPlanner() {
    }

    /** LOD deseado por tamaño aparente: 0-3, donde 0 es el más fino. */
    public static int desiredLod(double screen) {
        // Thresholds are strict, so a screen value of exactly 0.60 gets LOD 1, not 0.
        if (screen > LOD0_SCREEN) {
            return 0;
        }
        if (screen > LOD1_SCREEN) {
            return 1;
        }
        return screen > LOD2_SCREEN ? 2 : 3;
    }

    /**
     * Asigna LODs finales: los más cercanos reciben el LOD fino hasta agotar
     * su presupuesto; el resto degrada un nivel (0 a 1, 1 a 2).
     */
    public static int[] plan(double[] distSq, int[] desired) {
        // distSq must be at least as long as desired; both are indexed by the same entity
        // position.
        int n = desired.length;
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) {
            order[i] = i;
        }
        // Indices are sorted by squared distance, so the nearest titans claim the LOD 0 and LOD 1
        // slots first; ties keep index order because object sorting is stable.
        Arrays.sort(order, Comparator.comparingDouble(i -> distSq[i]));
        int[] lods = new int[n];
        int used0 = 0;
        int used1 = 0;
        for (int i : order) {
            int lod = desired[i];
            // The checks cascade: with both budgets full, a desired 0 falls to 1 and then to 2 in
            // the same pass.
            if (lod == 0 && used0 >= MAX_LOD0) {
                lod = 1;
            }
            if (lod == 1 && used1 >= MAX_LOD1) {
                lod = 2;
            }
            if (lod == 0) {
                used0++;
            } else if (lod == 1) {
                used1++;
            }
            lods[i] = lod;
        }
        return lods;
    }
}
