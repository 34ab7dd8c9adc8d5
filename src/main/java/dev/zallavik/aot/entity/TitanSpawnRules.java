package dev.zallavik.aot.entity;

/**
 * Los números del spawn natural de los titanes, todos juntos. Puros: no
 * dependen de Minecraft y se testean sin levantar nada.
 *
 * Las zonas según la distancia horizontal:
 *  - Menos de 300 bloques: zona segura, sin titanes.
 *  - De 300 a 1000: zona 1, titanes de 5 y 7 m.
 *  - De 1000 a 2500: zona 2, titanes de 5, 7 y 15 m.
 *  - Más de 2500: zona 3, todas las clases de tamaño.
 */
public final class TitanSpawnRules {

    private TitanSpawnRules() {
    }

    // ─── Los anillos ───

    /** Radio de la zona segura, en bloques. */
    public static final int SAFE_RADIUS = 300;

    /** Límite exterior de la zona 1. */
    public static final int ZONE_1_MAX = 1000;

    /** Límite exterior de la zona 2. */
    public static final int ZONE_2_MAX = 2500;

    /** En qué zona cae una distancia horizontal. */
    public static Zone zoneFor(double horizontalDistance) {
        // Lower bounds are inclusive: exactly 300 is ONE, 1000 is TWO and 2500 is THREE.
        if (horizontalDistance < SAFE_RADIUS) return Zone.SAFE;
        if (horizontalDistance < ZONE_1_MAX) return Zone.ONE;
        if (horizontalDistance < ZONE_2_MAX) return Zone.TWO;
        return Zone.THREE;
    }

    /** Las zonas, con sus topes, probabilidades y clases de tamaño con sus pesos. */
    public enum Zone {
        /**
         * SAFE has no classes: pickClass throws for it and maxClass returns 0.
         */
        SAFE(0, 0, 0f, new float[]{}, new int[]{}),

        /**
         * classes and weights are parallel arrays and must be the same length. Each zone's weights
         * add up to 100.
         */
        ONE(1, 2, 0.35f,
                new float[]{5f, 7f},
                new int[]{60, 40}),

        TWO(2, 4, 0.60f,
                new float[]{5f, 7f, 15f},
                new int[]{35, 40, 25}),

        THREE(3, 6, 0.85f,
                new float[]{5f, 7f, 15f, 20f, 25f},
                new int[]{20, 30, 25, 15, 10});

        public final int level;
        public final int perPlayerCap;
        public final float chance;
        /** Las clases de tamaño, en metros, que pueden aparecer en la zona. */
        private final float[] classes;
        /** El peso de cada clase en el sorteo. */
        private final int[] weights;

        Zone(int level, int perPlayerCap, float chance, float[] classes, int[] weights) {
            this.level = level;
            this.perPlayerCap = perPlayerCap;
            this.chance = chance;
            this.classes = classes;
            this.weights = weights;
        }

        public float[] classes() {
            // It returns a copy so callers can't change the enum's shared array.
            return classes.clone();
        }

        public float maxClass() {
            // The arrays are in ascending order, so the last entry is the largest.
            return classes.length == 0 ? 0f : classes[classes.length - 1];
        }

        /** La clave de traducción de la zona. */
        public String key() {
            // Locale.ROOT keeps the key the same whatever the default locale is.
            return "message.kiwy_aot.zone." + name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    // ─── El ritmo ───

    public static final int CHECK_TICKS = 200;

    public static final int ZONE_CHECK_TICKS = 20;

    public static final int GUARD_CHECK_TICKS = 20;

    public static final int DESPAWN_CHECK_TICKS = 100;

    /** El anillo donde nacen los titanes: de 48 a 96 bloques. */
    public static final int MIN_DISTANCE = 48;
    public static final int MAX_DISTANCE = 96;

    public static final int HIDDEN_TRIES = 12;

    public static final int PLACEMENT_TRIES = 20;

    public static final float HIDDEN_HALF_ANGLE = 100f;

    public static final int NEARBY_RADIUS = 128;

    public static final int GLOBAL_CAP = 32;

    public static final int DESPAWN_DISTANCE = 160;

    public static final int SKY_PROBE = 4;

    /** Variación de tamaño en torno a la clase: ±6 %. */
    public static final float SIZE_VARIATION = 0.06f;

    // ─── Los guardianes ───

    public static final int GUARD_TRIGGER = 64;

    /** Cantidad de guardianes: de 2 a 4. */
    public static final int GUARD_MIN = 2;
    public static final int GUARD_MAX = 4;

    /** Distancia de los guardianes al titán que custodian: de 6 a 24 bloques. */
    public static final int GUARD_MIN_DISTANCE = 6;
    public static final int GUARD_MAX_DISTANCE = 24;

    public static final int GUARD_TRIES = 16;

    public static final int GUARD_MISSING_CHECKS = 10;

    public static final int GUARD_FAILED_CHECKS = 3;

    /** Sortea una clase de tamaño de la zona según sus pesos; {@code roll} va de 0 a 1. */
    public static float pickClass(Zone zone, double roll) {
        if (zone.classes.length == 0) {
            throw new IllegalArgumentException("La zona segura no genera titanes");
        }
        int total = 0;
        for (int w : zone.weights) total += w;
        // The roll is clamped below 1 so that target never reaches total and no roll falls past
        // the last class.
        double target = Math.clamp(roll, 0.0, 0.999999) * total;
        for (int i = 0; i < zone.classes.length; i++) {
            target -= zone.weights[i];
            // In ONE, 0.59 gives 5 and 0.60 gives 7, because a remainder of exactly 0 moves on to
            // the next class.
            if (target < 0) return zone.classes[i];
        }
        return zone.classes[zone.classes.length - 1];
    }

    /** Varía los metros de la clase hasta SIZE_VARIATION arriba o abajo; {@code roll} va de 0 a 1. */
    public static float vary(float classMeters, double roll) {
        // A roll of 0 gives ×0.94, 0.5 gives ×1 and 1 gives ×1.06. A 15 m class spans 14.1 to
        // 15.9, and classOf still returns the class at both ends.
        return classMeters * (1f + (float) (Math.clamp(roll, 0.0, 1.0) * 2.0 - 1.0) * SIZE_VARIATION);
    }

    /** La clase de tamaño más cercana a estos metros. */
    public static float classOf(float meters) {
        float best = 5f;
        for (float c : Zone.THREE.classes) {
            // As in sizeClass, a tie keeps the smaller class.
            if (Math.abs(meters - c) < Math.abs(meters - best)) best = c;
        }
        return best;
    }

    /** Cuántos guardianes salen, de GUARD_MIN a GUARD_MAX; {@code roll} va de 0 a 1. */
    public static int guardianCount(double roll) {
        // floor(roll×3) is 0 to 3, and the min holds roll 1 at 4. Rolls below 1/3 give 2, below
        // 2/3 give 3, and the rest give 4.
        return GUARD_MIN + (int) Math.min(2.0, Math.floor(Math.clamp(roll, 0.0, 1.0) * 3.0));
    }

    /** La clave del aviso al cruzar de una zona a otra, o null si no cambió. */
    public static String crossingHint(Zone from, Zone to) {
        if (from == to) return null;
        // Entering SAFE is checked first, so any move into SAFE uses the safe hint. For example,
        // ONE → TWO gives "message.kiwy_aot.zone.two.hint".
        if (to == Zone.SAFE) return "message.kiwy_aot.zone.safe.hint";
        if (from == Zone.SAFE) return "message.kiwy_aot.zone.left_safe";
        return to.key() + ".hint";
    }
}
