package dev.zallavik.aot.client.render;

import java.util.HashMap;
import java.util.Map;

/**
 * Planificador global de LoD por frame: acumula las ofertas de cada titán y las resuelve
 * con {@link TitanLodPlanner} en {@link #endFrame}.
 */
public final class TitanLodBudget {
    private TitanLodBudget() {}

    private record Offer(double distSq, int desired) {}

    private static final Map<Integer, Offer> OFFERS = new HashMap<>();
    private static Map<Integer, Integer> plan = Map.of();

    /** Registra el LoD deseado del titán para la siguiente pasada global. */
    public static void offer(int titanId, double distSq, int desired) {
        // A titan that offers twice in one frame keeps only its last offer.
        OFFERS.put(titanId, new Offer(distSq, desired));
    }

    /** LoD efectivo: el del plan calculado en la pasada anterior, o el deseado si no figura en él. */
    public static int lodFor(int titanId, int desired) {
        // The plan comes from the previous endFrame, so results trail offers by one frame.
        return plan.getOrDefault(titanId, desired);
    }

    /** Recalcula el plan con las ofertas acumuladas y reinicia la recolección. */
    public static void endFrame() {
        int n = OFFERS.size();
        int[] idx = new int[n];
        double[] dist = new double[n];
        int[] desired = new int[n];
        int k = 0;
        for (var e : OFFERS.entrySet()) {
            idx[k] = e.getKey();
            dist[k] = e.getValue().distSq();
            desired[k] = e.getValue().desired();
            k++;
        }
        // Index i refers to the same titan in idx, dist, desired and assigned.
        int[] assigned = TitanLodPlanner.plan(dist, desired);
        Map<Integer, Integer> next = new HashMap<>(n * 2);
        for (int i = 0; i < n; i++) next.put(idx[i], assigned[i]);
        plan = next;
        // Titans that offer nothing next frame drop out of the plan and get their desired LoD.
        OFFERS.clear();
    }
}
