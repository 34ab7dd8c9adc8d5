/*
 * Maps an entity type to an immutable list of attacks (clip, windup ticks, weight, reach, effect)
 * and draws one at random by weight. Some types share one constant list, others get a list built
 * on each call, bosses get lists of public constants, and any other type gets an empty list.
 * `available` swaps in the zombie list for a drowned with no trident in its main hand. `pick` and
 * `pickMelee` roll over that list, and `pickMelee` first drops RANGED entries. The shared lists
 * and boss constants are checked by the record constructor when the class initializes, so a bad
 * entry fails class loading.
 */
package dev.zallavik.aot.odm;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;

/**
 * Catálogo de ataques por mob: cada uno trae su animación, su tiempo de
 * windup y su peso en la elección aleatoria. El mob tira el dado entre las
 * entradas válidas de su tipo y la antecipación le avisa al jugador con
 * tiempo de esquivar.
 */
public final class MobAttacks {

    /**
     * The effect decides how `MobTelegraphs` moves the mob during the windup and what happens
     * after the hit; `pickMelee` excludes only RANGED.
     */
    public enum Effect {
        NONE,       // animación pura, sin avance ni daño extra
        KNOCKBACK,  // sacude al objetivo (se ve el golpe)
        LUNGE,      // se abalanza un paso hacia el objetivo
        LEAP,       // salta hacia el objetivo
        SWEEP,      // golpe ancho: pega a todo lo que tiene enfrente
        GRAB,       // lo ralentiza y lo lanza lejos
        RANGED      // proyectil/haz a distancia
    }

    /** @param anim clip del modelo; @param windup ticks entre el aviso y el golpe (>8);
     *  @param reach distancia del golpe (los de {@link Effect#RANGED} se ignoran para elegir melee). */
    public record Attack(String anim, int windup, int weight, double reach, Effect effect) {
        /**
         * Windup must be greater than `MobTelegraphs.CUE_BEFORE` (8), so `cueTick` (windup - 8)
         * stays at least 1; the smallest windups here (10) put the cue at tick 2. Positive weights
         * also keep the total in `pick` above zero.
         */
        public Attack {
            if (anim.isBlank() || windup <= MobTelegraphs.CUE_BEFORE || weight <= 0 || reach <= 0) {
                throw new IllegalArgumentException("Ataque inválido: " + anim);
            }
        }
    }

    // Catálogos reutilizados.
    private static final List<Attack> ZOMBIE = List.of(
            attack("zombie_swipe", 16, 5, 2.5, Effect.KNOCKBACK),
            attack("zombie_slam", 20, 3, 2.7, Effect.KNOCKBACK),
            attack("zombie_lunge", 18, 2, 3.4, Effect.LUNGE));

    /**
     * The ranged draw has weight 5 of 7 here, so `pick` chooses it about 71% of the time, while
     * `pickMelee` can only return the butt.
     */
    private static final List<Attack> SKELETON = List.of(
            attack("skeleton_draw", 20, 5, 16, Effect.RANGED),
            attack("skeleton_butt", 14, 2, 2.5, Effect.KNOCKBACK));

    private static final List<Attack> SPIDER = List.of(
            attack("spider_pounce", 14, 5, 3.5, Effect.LEAP),
            attack("spider_bite", 12, 3, 2.6, Effect.KNOCKBACK));

    private static final List<Attack> WOLF = List.of(
            attack("wolf_leap_bite", 14, 5, 3.1, Effect.LEAP),
            attack("wolf_tug", 12, 3, 2.5, Effect.KNOCKBACK));

    private static final List<Attack> GOLEM = List.of(
            attack("iron_golem_uppercut", 24, 4, 3.0, Effect.KNOCKBACK),
            attack("iron_golem_stomp", 26, 2, 3.0, Effect.SWEEP));

    private MobAttacks() {
    }

    /**
     * Shorthand so each catalog line stays short; every entry still goes through the record's
     * validation.
     */
    private static Attack attack(String anim, int windup, int weight, double reach, Effect effect) {
        return new Attack(anim, windup, weight, reach, effect);
    }

    /** Catálogo de un tipo (vacío si el tipo no tiene ataques propios). */
    public static List<Attack> forType(EntityType<?> type) {
        // Zombi y hermanos (husk / aldeano zombi) comparten moveset.
        if (type == EntityTypes.ZOMBIE || type == EntityTypes.HUSK || type == EntityTypes.ZOMBIE_VILLAGER) {
            // The same immutable list instance is returned for all three types, so no caller can
            // alter the shared moveset.
            return ZOMBIE;
        }
        // The first list built on each call: spear (weight 4) plus the zombie swipe instance,
        // total 5. `available` bypasses this list for a drowned without a trident.
        if (type == EntityTypes.DROWNED) {
            return List.of(
                    attack("drowned_spear", 18, 4, 3.0, Effect.NONE),
                    ZOMBIE.get(0)); // swipe
        }
        if (type == EntityTypes.SKELETON || type == EntityTypes.STRAY || type == EntityTypes.BOGGED) {
            return SKELETON;
        }
        if (type == EntityTypes.WITHER_SKELETON) {
            return List.of(
                    attack("wither_skeleton_chop", 18, 4, 2.8, Effect.KNOCKBACK),
                    attack("wither_skeleton_spin", 22, 2, 3.2, Effect.SWEEP));
        }
        if (type == EntityTypes.VINDICATOR) {
            return List.of(
                    attack("vindicator_axe", 16, 4, 2.8, Effect.KNOCKBACK),
                    attack("vindicator_charge", 20, 2, 3.5, Effect.LUNGE));
        }
        // For a plain piglin the second entry is another thrust with weight 2, so thrusts take 6
        // of 6. A brute gets the sweep instead, at 2 of 6.
        if (type == EntityTypes.PIGLIN || type == EntityTypes.PIGLIN_BRUTE) {
            return List.of(
                    attack("piglin_thrust", 14, 4, 2.8, Effect.KNOCKBACK),
                    attack(type == EntityTypes.PIGLIN_BRUTE ? "piglin_brute_sweep" : "piglin_thrust",
                            type == EntityTypes.PIGLIN_BRUTE ? 24 : 14, 2, 3.0,
                            type == EntityTypes.PIGLIN_BRUTE ? Effect.SWEEP : Effect.KNOCKBACK));
        }
        if (type == EntityTypes.ENDERMAN) {
            return List.of(
                    attack("enderman_claw", 16, 4, 3.2, Effect.KNOCKBACK),
                    attack("enderman_grab", 22, 2, 3.2, Effect.GRAB));
        }
        // Ranged only, so `pickMelee` ends with an empty deck and returns null for these types.
        if (type == EntityTypes.EVOKER || type == EntityTypes.ILLUSIONER) {
            return List.of(attack("evoker_spell", 20, 3, 16, Effect.RANGED));
        }
        if (type == EntityTypes.WITCH) {
            return List.of(attack("witch_throw", 16, 3, 16, Effect.RANGED));
        }
        if (type == EntityTypes.SPIDER || type == EntityTypes.CAVE_SPIDER) {
            return SPIDER;
        }
        if (type == EntityTypes.CREEPER) {
            return List.of(attack("creeper_fuse", 24, 1, 3.0, Effect.NONE));
        }
        if (type == EntityTypes.WOLF) {
            return WOLF;
        }
        if (type == EntityTypes.IRON_GOLEM) {
            return GOLEM;
        }
        // Slimes: hincharse y saltar.
        if (type == EntityTypes.SLIME) {
            return List.of(attack("slime_pounce", 14, 1, 4.0, Effect.NONE));
        }
        if (type == EntityTypes.MAGMA_CUBE) {
            return List.of(attack("magma_cube_pounce", 14, 1, 4.0, Effect.NONE));
        }
        // Insectos/diminutos.
        if (type == EntityTypes.SILVERFISH) {
            return List.of(attack("silverfish_bite", 10, 1, 1.6, Effect.NONE));
        }
        if (type == EntityTypes.ENDERMITE) {
            return List.of(attack("endermite_bite", 10, 1, 1.6, Effect.NONE));
        }
        // Voladores.
        if (type == EntityTypes.PHANTOM) {
            return List.of(attack("phantom_swoop", 12, 1, 7.0, Effect.NONE));
        }
        if (type == EntityTypes.GHAST) {
            return List.of(attack("ghast_fireball", 12, 1, 64, Effect.RANGED));
        }
        if (type == EntityTypes.BLAZE) {
            return List.of(attack("blaze_volley", 20, 1, 48, Effect.RANGED));
        }
        // Bestias grandes.
        if (type == EntityTypes.HOGLIN || type == EntityTypes.ZOGLIN) {
            return List.of(
                    attack("hoglin_gore", 16, 5, 2.8, Effect.KNOCKBACK),
                    attack("hoglin_charge", 20, 2, 3.6, Effect.LUNGE));
        }
        if (type == EntityTypes.RAVAGER) {
            return List.of(
                    attack("ravager_headbutt", 20, 4, 3.5, Effect.KNOCKBACK),
                    attack("ravager_bite", 14, 3, 3.0, Effect.NONE));
        }
        if (type == EntityTypes.VEX) {
            return List.of(attack("vex_charge", 10, 1, 6.0, Effect.NONE));
        }
        if (type == EntityTypes.BREEZE) {
            return List.of(attack("breeze_shoot", 15, 1, 16, Effect.RANGED));
        }
        if (type == EntityTypes.POLAR_BEAR) {
            return List.of(
                    attack("polar_bear_swipe", 14, 4, 2.8, Effect.KNOCKBACK),
                    attack("polar_bear_maul", 20, 3, 3.0, Effect.KNOCKBACK));
        }
        if (type == EntityTypes.PANDA) {
            return List.of(attack("panda_swipe", 16, 1, 2.6, Effect.KNOCKBACK));
        }
        if (type == EntityTypes.BEE) {
            return List.of(attack("bee_sting", 12, 1, 2.0, Effect.NONE));
        }
        // Escupen.
        if (type == EntityTypes.LLAMA || type == EntityTypes.TRADER_LLAMA) {
            return List.of(attack("llama_spit", 16, 1, 16, Effect.RANGED));
        }
        if (type == EntityTypes.GOAT) {
            return List.of(attack("goat_ram", 20, 1, 8.0, Effect.NONE));
        }
        if (type == EntityTypes.DOLPHIN) {
            return List.of(attack("dolphin_ram", 12, 1, 2.6, Effect.KNOCKBACK));
        }
        if (type == EntityTypes.ZOMBIFIED_PIGLIN) {
            return List.of(
                    attack("piglin_thrust", 14, 4, 2.8, Effect.KNOCKBACK),
                    attack("zombie_swipe", 16, 2, 2.5, Effect.KNOCKBACK));
        }
        // Jefes.
        List<Attack> boss = bossAttacks(type);
        // Null from `bossAttacks` means "not a boss"; any non-null list is returned as is.
        if (boss != null) {
            return boss;
        }
        // Types not listed end here; `pick` then returns null, and the callers in `MobTelegraphs`
        // treat that as "no attack".
        return List.of();
    }

    // Ataques de los jefes.
    public static final Attack WITHER_VOLLEY = attack("wither_volley", 24, 1, 20, Effect.RANGED);
    /**
     * The boss attacks are public single instances, and `bossAttacks` puts the same objects into
     * its lists on every call.
     */
    public static final Attack DRAGON_CHARGE = attack("ender_dragon_charge", 24, 1, 10, Effect.LUNGE);
    public static final Attack DRAGON_STRAFE = attack("ender_dragon_strafe", 24, 1, 16, Effect.RANGED);
    public static final Attack DRAGON_BREATH = attack("ender_dragon_breath", 28, 1, 8.0, Effect.RANGED);
    public static final Attack DRAGON_LANDING = attack("ender_dragon_landing", 24, 1, 8.0, Effect.NONE);
    public static final Attack WARDEN_SLAM = attack("warden_slam", 26, 1, 3.2, Effect.KNOCKBACK);
    public static final Attack WARDEN_SONIC = attack("warden_sonic_boom", 34, 1, 15, Effect.RANGED);
    public static final Attack GUARDIAN_LASER = attack("guardian_laser", 20, 1, 16, Effect.RANGED);
    public static final Attack ELDER_GUARDIAN_LASER = attack("elder_guardian_laser", 28, 1, 16, Effect.RANGED);

    /**
     * Returns null rather than an empty list, so `forType` can tell a non-boss apart and fall
     * through to its own empty list.
     */
    private static List<Attack> bossAttacks(EntityType<?> type) {
        if (type == EntityTypes.WITHER) {
            return List.of(WITHER_VOLLEY);
        }
        if (type == EntityTypes.ENDER_DRAGON) {
            return List.of(DRAGON_CHARGE, DRAGON_STRAFE, DRAGON_BREATH, DRAGON_LANDING);
        }
        if (type == EntityTypes.WARDEN) {
            return List.of(WARDEN_SLAM, WARDEN_SONIC);
        }
        if (type == EntityTypes.GUARDIAN) {
            return List.of(GUARDIAN_LASER);
        }
        if (type == EntityTypes.ELDER_GUARDIAN) {
            return List.of(ELDER_GUARDIAN_LASER);
        }
        return null;
    }

    /** Elige (dado ponderado) un ataque válido para el mob según su estado actual. */
    public static Attack pick(Mob mob) {
        // Unlike `MobTelegraphs.announceAt`, which reads `forType` directly, this goes through
        // `available` and so respects the drowned trident check.
        List<Attack> deck = available(mob);
        return pick(mob, deck);
    }

    /** Variante que descarta a distancia (para escoger el golpe de cerca). */
    public static Attack pickMelee(Mob mob) {
        // NONE, LUNGE, LEAP and the rest stay in; only RANGED is removed before the weighted roll.
        List<Attack> deck = available(mob).stream()
                .filter(a -> a.effect() != Effect.RANGED)
                .toList();
        return pick(mob, deck);
    }

    /**
     * A drowned holding anything but a trident in its main hand gets the plain zombie moveset.
     * Every other type goes straight to `forType`.
     */
    private static List<Attack> available(Mob mob) {
        // Un drowned con tridente sí lanza; sin él, se pega como zombi.
        if (mob.getType() == EntityTypes.DROWNED && !mob.getMainHandItem().is(Items.TRIDENT)) {
            return ZOMBIE;
        }
        return forType(mob.getType());
    }

    private static Attack pick(Mob mob, List<Attack> deck) {
        if (deck.isEmpty()) {
            return null;
        }
        // Weighted roll: `roll` is drawn from [0, total) and each weight is subtracted until it
        // goes negative. With ZOMBIE (5, 3, 2; total 10), rolls 0–4 give swipe, 5–7 give slam and
        // 8–9 give lunge.
        int total = deck.stream().mapToInt(Attack::weight).sum();
        int roll = mob.getRandom().nextInt(total);
        for (Attack attack : deck) {
            roll -= attack.weight();
            if (roll < 0) {
                return attack;
            }
        }
        // Since roll < total, the loop always returns first; this line only satisfies the
        // compiler.
        return deck.getLast();
    }
}
