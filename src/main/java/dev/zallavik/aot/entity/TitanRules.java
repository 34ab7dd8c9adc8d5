package dev.zallavik.aot.entity;

import dev.zallavik.aot.odm.MobAttacks;

/**
 * Los números de los titanes, todos juntos. El tamaño se lee en metros y los
 * valores de referencia están calibrados sobre un titán de 15 m.
 */
public final class TitanRules {

    private TitanRules() {
    }

    // ─── Nuca y puntos débiles ───
    public static final float NAPE_MULTIPLIER = 5.0F;
    public static final float EYES_MULTIPLIER = 1.5F;
    public static final float JOINT_MULTIPLIER = 1.2F;
    public static final double NAPE_KILL_SPEED = 15.0;
    public static final int NAPE_ENDURANCE = 2;
    public static final int WOUND_TICKS = 600;
    public static final int BLIND_TICKS = 200;
    public static final int KNEEL_TICKS = 200;
    public static final double LIMP_SPEED = -0.5;
    public static final int STEAM_INTERVAL = 10;
    public static final float VANILLA_FACTOR = 0.1F;
    public static final int DEATH_TICKS = 60;

    /** Un corte en la nuca mata si va cargado o llega a NAPE_KILL_SPEED. */
    public static boolean napeKills(double speed, boolean charged) {
        // A charged cut kills at any speed. Otherwise the speed must reach 15, inclusive.
        return charged || speed >= NAPE_KILL_SPEED;
    }

    /** Estado de las piernas del titán. */
    public enum LegState { SANAS, COJEA, ARRODILLADO }

    /** Arrodillado manda sobre todo; cualquier pierna herida hace cojear. */
    public static LegState legState(boolean left, boolean right, boolean kneeling) {
        if (kneeling) return LegState.ARRODILLADO;
        return (!left && !right) ? LegState.SANAS : LegState.COJEA;
    }

    // ─── Tamaño ───

    /** Las clases de tamaño de los titanes, en metros. */
    private static final float SIZE_CLASSES[] = {5, 7, 15, 20, 25};

    /** Experiencia que da un titán por cada metro de su clase de tamaño. */
    public static final int XP_PER_METER = 2;

    /** Probabilidad de que nazca anormal. */
    public static final double ABNORMAL_CHANCE = 0.20;

    /** La altura sobre la que están calibrados los valores de referencia. */
    public static final float REFERENCE_METERS = 15.0F;

    // ─── Comportamiento ───
    public static final double DETECT_RANGE = 64.0;
    public static final int LOSE_INTEREST_TICKS = 600;
    public static final double ODM_NOISE_RANGE = 48.0;
    public static final int ODM_DASH_NOISE_TICKS = 40;
    public static final double RUN_RANGE = 20.0;
    public static final double NORMAL_RUN = 1.4;
    public static final double PACK_RANGE = 48.0;
    public static final int ROAR_COOLDOWN = 100;
    public static final int RESCAN_TICKS = 20;
    public static final int REPATH_TICKS = 10;
    public static final double ABNORMAL_RUN = 2.0;
    public static final double ABNORMAL_WANDER = 1.2;
    public static final double ABNORMAL_NIGHT_ACTIVE = 0.5;
    public static final double LAME_FACTOR = 0.5;
    public static final int MOOD_MIN_TICKS = 50;
    public static final int MOOD_EXTRA_TICKS = 70;
    public static final double DISTRACTION_RANGE = 32.0;
    public static final float POSE_RATE = 0.08F;

    /** La clase de tamaño más cercana a estos metros. */
    public static float sizeClass(float meters) {
        float best = SIZE_CLASSES[0];
        // The strict < keeps the smaller class on a tie: 6 → 5 and 11 → 7.
        for (float c : SIZE_CLASSES)
            if (Math.abs(c - meters) < Math.abs(best - meters)) best = c;
        return best;
    }

    /** La experiencia que suelta un titán de estos metros. */
    public static int experience(float meters) {
        // Both 15 m and 14.2 m give 30, since both fall in class 15.
        return Math.round(sizeClass(meters) * XP_PER_METER);
    }

    private static float sizeFactor(float meters) {
        // 15 is REFERENCE_METERS, so 7.5 m gives 0.5.
        return meters / REFERENCE_METERS;
    }

    // ─── Velocidad al andar ───

    /** Velocidad base contra la que se expresa {@link #walkSpeed}. */
    public static final double BASE_SPEED = 0.22;

    /** Bloques por tick al andar de un titán de 15 m. */
    public static final double WALK_AT_REFERENCE = 0.20;
    /** Respuesta del movimiento en el suelo. */
    static final double GROUND_RESPONSE = 1.15;

    /**
     * Multiplicador de velocidad para andar a WALK_AT_REFERENCE escalado por
     * tamaño y por {@code factor}.
     */
    public static double walkSpeed(float meters, double factor) {
        double blocksPerTick = WALK_AT_REFERENCE * sizeFactor(meters) * factor;
        // This inverts the model speed = GROUND_RESPONSE × (multiplier × BASE_SPEED)². At 15 m and
        // factor 1 it gives about 1.90, and doubling the target speed only multiplies the result
        // by √2.
        return Math.sqrt(blocksPerTick / GROUND_RESPONSE) / BASE_SPEED;
    }

    // ─── Alcance del golpe ───

    public static final double VANILLA_REACH = 6.0;

    /** Alcance del golpe, proporcional a la altura. */
    public static double reach(float meters) {
        // 15 m gives 6.75 blocks of reach and a 3.3 block foot radius.
        return 0.45 * meters;
    }

    /** Radio del pie, proporcional a la altura. */
    public static double footRadius(float meters) {
        return 0.22 * meters;
    }

    // ─── Daño de los ataques ───

    public static final double ZONE_MARGIN = 0.5;

    public static final int WINDUP = 12;
    public static final int COOLDOWN_NORMAL = 30;
    public static final int COOLDOWN_ABNORMAL = 18;
    public static final int GRAB_WINDUP = 12;
    public static final int AIR_GRAB_WINDUP = 10;
    public static final double AIR_GRAB_CHANCE = 0.6;
    public static final int DEFENSE_WINDUP = 12;
    public static final float DEFENSE_DAMAGE_FACTOR = 0.65F;
    public static final int HOOK_SWIPE_WINDUP = 10;
    public static final int HOOK_SWIPE_ROLL_TICKS = 20;
    public static final double HOOK_SWIPE_CHANCE_PER_SECOND = 0.15;
    public static final double HOOK_SWIPE_KNOCKBACK = 0.9;
    public static final double GRAB_CHANCE = 0.35;
    public static final float SWIPE_DAMAGE_AT_REFERENCE = 12.0F;
    public static final float BITE_DAMAGE_AT_REFERENCE = 40.0F;
    public static final float STOMP_DAMAGE_FACTOR = 0.75F;
    public static final double SWIPE_KNOCKBACK = 1.6;
    public static final int GRAB_TICKS = 60;
    public static final int GRAB_ESCAPE_PRESSES = 5;

    public static final MobAttacks.Attack SWIPE = new MobAttacks.Attack("titan_swipe", WINDUP, 5, 6.0,
            MobAttacks.Effect.KNOCKBACK);
    public static final MobAttacks.Attack GRAB = new MobAttacks.Attack("titan_grab", GRAB_WINDUP, 3, 6.0,
            MobAttacks.Effect.GRAB);
    public static final MobAttacks.Attack STOMP = new MobAttacks.Attack("titan_stomp", WINDUP, 2, 3.0,
            MobAttacks.Effect.SWEEP);
    public static final MobAttacks.Attack AIR_GRAB = new MobAttacks.Attack("titan_air_grab", AIR_GRAB_WINDUP, 3, 6.0,
            MobAttacks.Effect.GRAB);
    public static final MobAttacks.Attack NAPE_SWAT = new MobAttacks.Attack("titan_nape_swat", DEFENSE_WINDUP, 4, 6.0,
            MobAttacks.Effect.KNOCKBACK);
    public static final MobAttacks.Attack SHAKE = new MobAttacks.Attack("titan_shake", DEFENSE_WINDUP, 4, 6.0,
            MobAttacks.Effect.KNOCKBACK);
    public static final MobAttacks.Attack HOOK_SWIPE = new MobAttacks.Attack("titan_hook_swipe", HOOK_SWIPE_WINDUP, 1, 3.0,
            MobAttacks.Effect.KNOCKBACK);

    /** Daño del manotazo: 12 a 15 m, entre 4 y 24. */
    public static float swipeDamage(float meters) {
        // At 5 m the raw value is exactly 4. The cap of 24 is reached at 30 m, and 25 m gives 20.
        return Math.clamp(SWIPE_DAMAGE_AT_REFERENCE * sizeFactor(meters), 4f, 24f);
    }

    /** Daño del pisotón: tres cuartos del manotazo. */
    public static float stompDamage(float meters) {
        // 15 m gives 9.
        return swipeDamage(meters) * STOMP_DAMAGE_FACTOR;
    }

    /** Daño del mordisco: 40 a 15 m, entre 20 y 60. */
    public static float biteDamage(float meters) {
        // The floor applies below 7.5 m (5 m gives 20) and the cap above 22.5 m (25 m gives 60).
        return Math.clamp(BITE_DAMAGE_AT_REFERENCE * sizeFactor(meters), 20f, 60f);
    }

    // ─── Impulso del salto, que crece con la altura hasta un tope ───

    public static double leapForward(float meters) {
        // 15 m gives 1.05. The cap is reached at about 33.3 m, and at 32 m for leapUp (15 m gives
        // 0.875 there).
        return Math.min(1.6, 0.6 + 0.03 * meters);
    }

    public static double leapUp(float meters) {
        return Math.min(1.3, 0.5 + 0.025 * meters);
    }

    /** Gamerule que deja a los titanes romper bloques; desactivada por defecto. */
    public static final class Griefing {
        public static final net.minecraft.world.level.gamerules.GameRule<Boolean> TITAN_GRIEFING =
                net.fabricmc.fabric.api.gamerule.v1.GameRuleBuilder
                        .forBoolean(false)
                        .category(net.minecraft.world.level.gamerules.GameRuleCategory.MOBS)
                        .buildAndRegister(net.minecraft.resources.Identifier
                                .fromNamespaceAndPath("kiwy_aot", "titan_griefing"));

        private Griefing() {
        }

        /**
         * Calling init loads the class, and its static initializer registers the gamerule once.
         */
        public static void init() {
        }
    }
}
