/*
 * Poses a fixed humanoid bone hierarchy: the constructor resolves each bone's parent by name,
 * records hip height and builds a parent-before-child order, and compute then writes one world
 * matrix per bone. For each bone in that order, a local rotation derived purely from a Pose is
 * turned into a matrix about the bone's head and multiplied by the parent's matrix already stored
 * in the output. The output array must therefore hold 16 floats per bone, and earlier entries are
 * read back while later ones are being filled.
 */
package dev.zallavik.aot.geometry;

import java.util.HashMap;
import java.util.Map;

/**
 * Esqueleto inmutable y pose por cuadro.
 *
 * <p>Produce matrices de huesos a partir de una pose. Toda la animación es
 * una función de la pose; sin estado mutable.
 */
public final class TitanSkeleton {

    /** Pose visual de la entidad. Rotaciones en grados. */
    public record Pose(float walkPos, float walkSpeed, float headYaw, float headPitch,
                       float age, float armL, float armR, float sit, float stomp) {
        /**
         * All fields zero, so every bone gets only its constant offsets, such as the forearm bend
         * and jaw opening.
         */
        public static final Pose REST = new Pose(0, 0, 0, 0, 0);

        /**
         * Leaves armL, armR, sit and stomp at zero.
         */
        public Pose(float walkPos, float walkSpeed, float headYaw, float headPitch,
                    float age) {
            this(walkPos, walkSpeed, headYaw, headPitch, age, 0, 0, 0, 0);
        }
    }

    // jerarquía fija de huesos: hijo -> padre
    private static final Map<String, String> PARENT = new HashMap<>();

    static {
        PARENT.put("torso", "hips");
        PARENT.put("chest", "torso");
        PARENT.put("neck", "chest");
        PARENT.put("head", "neck");
        PARENT.put("jaw", "head");
        for (String side : new String[]{"l", "r"}) {
            PARENT.put("arm_" + side, "chest");
            PARENT.put("forearm_" + side, "arm_" + side);
            PARENT.put("hand_" + side, "forearm_" + side);
            PARENT.put("leg_" + side, "hips");
            PARENT.put("shin_" + side, "leg_" + side);
            PARENT.put("foot_" + side, "shin_" + side);
        }
    }

    private final String[] names;
    private final float[][] heads;
    private final int[] parent;
    private final int[] order;     // orden válido de padre a hijo
    private final float hipHeight;

    public TitanSkeleton(String[] names, float[][] heads) {
        this.names = names;
        this.heads = heads;
        this.parent = new int[names.length];
        Map<String, Integer> index = new HashMap<>();
        // If names repeat, the last index wins as the parent target.
        for (int i = 0; i < names.length; i++) index.put(names[i], i);
        for (int i = 0; i < names.length; i++) {
            String p = PARENT.get(names[i]);
            // Bones whose parent name is unknown or absent from this skeleton get -1 and are
            // treated as roots.
            parent[i] = p == null || !index.containsKey(p) ? -1 : index.get(p);
        }
        float hip = 0;
        // Highest y among the leg heads; stays 0 when neither leg exists, so sitting then lowers
        // nothing.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals("leg_l") || names[i].equals("leg_r")) {
                hip = Math.max(hip, heads[i][1]);
            }
        }
        this.hipHeight = hip;

        order = new int[names.length];
        boolean[] done = new boolean[names.length];
        int k = 0;
        // Each pass appends every bone whose parent is already placed, so parents always precede
        // children in order.
        while (k < names.length) {
            int before = k;
            for (int i = 0; i < names.length; i++) {
                if (!done[i] && (parent[i] < 0 || done[parent[i]])) {
                    order[k++] = i;
                    done[i] = true;
                }
            }
            // A pass that places no bone means the remaining ones can never be reached from a
            // root.
            if (k == before) throw new IllegalStateException("La jerarquía de huesos tiene un ciclo");
        }
    }

    public int boneCount() { return names.length; }

    /** Rotación local en grados para un hueso, derivada sólo de la pose. */
    private float[] localRotation(String bone, Pose s) {
        // Example: walkSpeed 0.5 gives amp 0.8, and walkPos 5 gives phase 1.6, so leg_l swings
        // about 0.9996 * 30 * 0.8, roughly 24 degrees.
        float amp = Math.min(1f, s.walkSpeed() * 1.6f);
        double phase = s.walkPos() * 0.32;
        float swing = (float) Math.sin(phase);
        float breathe = (float) Math.sin(s.age() * 0.05);
        float sit = s.sit();
        return switch (bone) {
            case "leg_l" -> new float[]{swing * 30 * amp + 85 * sit, -8 * sit, 0};
            // Stomp adds to the right leg only, and shin_r bends back by 50 per unit of stomp.
            case "leg_r" -> new float[]{-swing * 30 * amp + 85 * sit + 55 * s.stomp(),
                    8 * sit, 0};
            case "shin_l" -> new float[]{-Math.max(0, (float) Math.sin(phase + 1.2)) * 34 * amp
                    - 85 * sit, 0, 0};
            // The extra π puts the right shin half a stride out of step with the left one.
            case "shin_r" -> new float[]{-Math.max(0, (float) Math.sin(phase + 1.2 + Math.PI)) * 34 * amp
                    - 85 * sit - 50 * s.stomp(), 0, 0};
            case "arm_l" -> new float[]{-swing * 20 * amp + breathe + s.armL() + 25 * sit, 0, 0};
            case "arm_r" -> new float[]{swing * 20 * amp - breathe + s.armR() + 25 * sit, 0, 0};
            case "forearm_l", "forearm_r" -> new float[]{12 + 6 * amp + 20 * sit, 0, 0};
            case "torso" -> new float[]{12 * sit, 0, 0};
            case "chest" -> new float[]{breathe * 1.5f, swing * 5 * amp, 0};
            case "head" -> new float[]{-s.headPitch(), -s.headYaw(), 0};
            case "jaw" -> new float[]{2 + breathe * 2, 0, 0};
            // Bones with no case here, including hips and the feet, get no rotation.
            default -> new float[3];
        };
    }

    /**
     * Calcula las matrices en el parámetro <code>out</code>, en columna mayor, 16 valores por hueso.
     */
    public void compute(Pose pose, float[] out) {
        // Reused for every bone; rotationAbout overwrites all 16 entries, so no stale values carry
        // over.
        float[] local = new float[16];
        for (int idx : order) {
            float[] r = localRotation(names[idx], pose);
            float[] h = heads[idx];
            rotationAbout(h[0], h[1], h[2], r[0], r[1], r[2], local);
            if (parent[idx] < 0) {
                // Translation y is index 13 in column-major order; with sit 1 the root drops by
                // half the hip height.
                local[13] -= hipHeight * 0.5f * pose.sit();   // en cuclillas baja la cadera
                System.arraycopy(local, 0, out, idx * 16, 16);
            } else {
                // World = parent world * local, valid because order guarantees the parent's slot
                // is already written.
                multiply(out, parent[idx] * 16, local, 0, out, idx * 16);
            }
        }
    }

    /** Rotación alrededor de una articulación, materializada en columna mayor. */
    static void rotationAbout(float px, float py, float pz, float rxDeg, float ryDeg,
                              float rzDeg, float[] m) {
        double x = Math.toRadians(rxDeg), y = Math.toRadians(ryDeg), z = Math.toRadians(rzDeg);
        float cx = (float) Math.cos(x), sx = (float) Math.sin(x);
        float cy = (float) Math.cos(y), sy = (float) Math.sin(y);
        float cz = (float) Math.cos(z), sz = (float) Math.sin(z);

        // R = Ry * Rx * Rz
        float r00 = cy * cz + sy * sx * sz, r01 = -cy * sz + sy * sx * cz, r02 = sy * cx;
        float r10 = cx * sz, r11 = cx * cz, r12 = -sx;
        float r20 = -sy * cz + cy * sx * sz, r21 = sy * sz + cy * sx * cz, r22 = cy * cx;

        m[0] = r00; m[1] = r10; m[2] = r20; m[3] = 0;   // columna 0
        m[4] = r01; m[5] = r11; m[6] = r21; m[7] = 0;   // columna 1
        m[8] = r02; m[9] = r12; m[10] = r22; m[11] = 0; // columna 2
        // T = P - R*P, manteniendo la articulación estacionaria bajo la rotación.
        m[12] = px - (r00 * px + r01 * py + r02 * pz);
        m[13] = py - (r10 * px + r11 * py + r12 * pz);
        m[14] = pz - (r20 * px + r21 * py + r22 * pz);
        m[15] = 1;
    }

    /** out[o..] = a[ao..] * b[bo..], matrices 4x4 en columna mayor. */
    static void multiply(float[] a, int ao, float[] b, int bo, float[] out, int o) {
        // Accumulating into a temporary lets the output range overlap either input without
        // corrupting the product.
        float[] tmp = new float[16];
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                float s = 0;
                // Element (row r, column c) lives at c * 4 + r, so this sums row r of a against
                // column c of b.
                for (int k = 0; k < 4; k++) s += a[ao + k * 4 + r] * b[bo + c * 4 + k];
                tmp[c * 4 + r] = s;
            }
        }
        System.arraycopy(tmp, 0, out, o, 16);
    }
}
