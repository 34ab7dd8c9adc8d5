package dev.zallavik.aot.odm;

import dev.zallavik.aot.KiwyAot;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Antecipación ofensiva de los mobs: cuando un mob decide pegar, reproduce
 * su clip de ataque y, pasados los ticks de windup, aplica el golpe real.
 * Así el jugador lee el ataque y puede esquivarlo.
 */
public final class MobTelegraphs {
    // El aviso sale 8 ticks antes del golpe
    public static final int CUE_BEFORE = 8;
    /**
     * The push fires on the tick where 3 ticks remain. The hit then lands two ticks later, so the
     * movement shows before the damage.
     */
    public static final int LUNGE_PUSH_AT = 3;
    public static final double LUNGE_REACH = 2.5;


    private MobTelegraphs() {}

    /**
     * The tick, counted from the announce, at which the cue plays. A windup of 16 gives 8. The
     * Attack constructor keeps this at 1 or more.
     */
    public static int cueTick(int windup) { return windup - CUE_BEFORE; }

    /**
     * Call this once. A second call would register the payload twice and run tickDelayed twice per
     * server tick, halving every windup.
     */
    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(Windup.TYPE, Windup.CODEC);
        ServerTickEvents.END_SERVER_TICK.register(server -> tickDelayed());
    }

    /** Toma el primer ataque del catálogo que cumple el filtro y anuncia su windup. */
    public static MobAttacks.Attack announceAt(Mob mob, Entity target,
            Predicate<MobAttacks.Attack> filter) {
        // Only player targets, and only on the server. The first matching entry in catalog order
        // is used, with no weighted roll. Returns null if nothing matches.
        if (!(target instanceof Player) || mob.level().isClientSide()) return null;
        MobAttacks.Attack attack = MobAttacks.forType(mob.getType()).stream().filter(filter).findFirst().orElse(null);
        if (attack != null) announce(mob, attack);
        return attack;
    }

    /** El ataque a distancia del mob, si lo tiene. */
    public static MobAttacks.Attack ranged(Mob mob) {
        // The first RANGED entry in catalog order, or null when the type has none.
        return MobAttacks.forType(mob.getType()).stream().filter(a -> a.effect() == MobAttacks.Effect.RANGED)
                .findFirst().orElse(null);
    }

    /**
     * left counts down by one per server tick, starting from the full windup.
     */
    private static final class Delayed {
        final Player target;
        final MobAttacks.Attack attack;
        int left;
        Delayed(Player target, MobAttacks.Attack attack) {
            this.target = target;
            this.attack = attack;
            this.left = attack.windup();
        }
    }

    /**
     * Weak keys let a mob that unloads without dying drop out of the map. Delayed must never hold
     * the mob, or the entry would never clear. The map is not synchronized, so use it only from
     * the server thread.
     */
    private static final Map<Mob, Delayed> DELAYED =
            new WeakHashMap<>();

    /**
     * Intercepta el melee del mob: en vez del golpe instantáneo tira el dado
     * de ataques del catálogo y anuncia el aviso; {@link #tickDelayed} aplica
     * el efecto al acabar el windup. Devuelve true si tomó cargo del golpe
     * (el llamador no pega por su cuenta). Un solo golpe pendiente por mob.
     */
    public static boolean delayHit(Mob mob, Entity target) {
        if (!(target instanceof Player player) || mob.level().isClientSide()) return false;
        // While a hit is pending, new swings are swallowed (true), so the caller does not hit on
        // its own. A new target waits until the pending hit resolves.
        if (DELAYED.containsKey(mob)) return true;
        MobAttacks.Attack attack = MobAttacks.pickMelee(mob);
        // No melee entry, for example a ranged-only or unknown type. Returning false lets the
        // caller's normal hit run.
        if (attack == null) return false;
        DELAYED.put(mob, new Delayed(player, attack));
        announce(mob, attack);
        return true;
    }

    private static void tickDelayed() {
        // Removal goes through the iterator; removing from the map directly here would throw
        // ConcurrentModificationException.
        var it = DELAYED.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            Mob mob = entry.getKey();
            Delayed hit = entry.getValue();
            // If the mob or the target died, or the level is not a server level, the hit is
            // dropped without damage.
            if (!mob.isAlive() || !hit.target.isAlive() || !(mob.level() instanceof ServerLevel level)) {
                it.remove();
                continue;
            }
            // The mob keeps facing the target every tick. sweep aims its cone along this look
            // direction.
            mob.getLookControl().setLookAt(hit.target, 30.0f, 30.0f);
            MobAttacks.Effect effect = hit.attack.effect();
            // Knockback and sweep attacks plant the mob in place. Lunge and leap keep moving so
            // their push carries them.
            if (effect == MobAttacks.Effect.KNOCKBACK || effect == MobAttacks.Effect.SWEEP) {
                mob.getNavigation().stop();
            }
            // Comprometido: avanza poquito hacia el blanco justo antes del
            // golpe (se ve la embestida)
            if (effect == MobAttacks.Effect.LUNGE && hit.left == LUNGE_PUSH_AT) {
                lunge(mob, hit.target, 0.75);
            }
            if (effect == MobAttacks.Effect.LEAP && hit.left == LUNGE_PUSH_AT) {
                leap(mob, hit.target, 0.55);
            }
            // The hit resolves on the tick left reaches zero. A windup of 16 lands on the 16th
            // tick after delayHit.
            if (--hit.left > 0) continue;
            it.remove();
            // Reach and line of sight are checked when the hit lands, not when it is announced.
            // Stepping away or behind cover during the windup avoids the hit.
            if (inReach(mob, hit.target, hit.attack)
                    && mob.getSensing().hasLineOfSight(hit.target)) {
                mob.swingForAttack(InteractionHand.MAIN_HAND);
                // A sweep skips the single-target hit; the cone damages every player in it,
                // including this target.
                if (effect == MobAttacks.Effect.SWEEP) {
                    applyEffect(mob, hit.target, hit.attack); // el área aplica su propio daño
                } else if (mob.doHurtTarget(level, hit.target)) {
                    applyEffect(mob, hit.target, hit.attack);
                }
            }
        }
    }



    public record Windup(int entity, String anim, int ticks) implements CustomPacketPayload {
        public static final Type<Windup> TYPE = new Type<>(KiwyAot.id("mob_windup"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Windup> CODEC =
                new StreamCodec<>() {
                    @Override public Windup decode(RegistryFriendlyByteBuf buf) {
                        // The 64-character limit matches encode. A longer clip name fails when
                        // written.
                        return new Windup(buf.readVarInt(), buf.readUtf(64), buf.readVarInt());
                    }
                    @Override public void encode(RegistryFriendlyByteBuf buf, Windup value) {
                        buf.writeVarInt(value.entity());
                        buf.writeUtf(value.anim(), 64);
                        buf.writeVarInt(value.ticks());
                    }
                };

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Envía el clip y su windup a todos los jugadores que siguen al mob. */
    public static void announce(Mob mob, MobAttacks.Attack attack) {
        // ticks carries the full windup, not the cue tick.
        Windup payload = new Windup(mob.getId(), attack.anim(), attack.windup());
        for (ServerPlayer player : PlayerLookup.tracking(mob)) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    /** Empuja al mob hacia el blanco (embestida) con un leve impulso vertical. */
    public static void lunge(Mob mob, LivingEntity target, double power) {
        // Horizontal direction only. Vertical lift comes solely from the fixed 0.25 added below.
        Vec3 to = target.position().subtract(mob.position()).multiply(1, 0, 1);
        // A squared distance below 1.0e-4 (0.01 blocks apart) is skipped, so a near-zero vector is
        // never normalized.
        if (to.lengthSqr() < 1.0e-4) return;
        mob.setDeltaMovement(to.normalize().scale(power).add(0, 0.25, 0));
        // Marks the new velocity to be sent to clients; otherwise they would not see the push.
        mob.needsSync = true;
    }

    /** Salto hacia el blanco: impulso horizontal más uno vertical. */
    public static void leap(Mob mob, LivingEntity target, double power) {
        Vec3 to = target.position().subtract(mob.position()).multiply(1, 0, 1);
        if (to.lengthSqr() < 1.0e-4) return;
        mob.setDeltaMovement(to.normalize().scale(power).add(0, 0.55, 0));
        mob.needsSync = true;
    }

    /** ¿Le cae el golpe con el alcance real del catálogo? */
    public static boolean inReach(Mob mob, LivingEntity target, MobAttacks.Attack attack) {
        // A ranged attack is never in reach. Lunge and leap also land anywhere within their
        // catalog reach, measured between positions. Every other effect uses only the mob's normal
        // melee range.
        return (attack.effect() != MobAttacks.Effect.RANGED && mob.isWithinMeleeAttackRange(target))
                || (attack.effect() == MobAttacks.Effect.LUNGE
                        && mob.distanceTo(target) <= attack.reach())
                || (attack.effect() == MobAttacks.Effect.LEAP
                        && mob.distanceTo(target) <= attack.reach());
    }

    /** El efecto extra del ataque tras el golpe. */
    public static void applyEffect(Mob mob, LivingEntity target, MobAttacks.Attack attack) {
        switch (attack.effect()) {
            case KNOCKBACK -> {
                // Sacudón real que se ve: el golpe mueve al que lo recibe
                Vec3 away = target.position().subtract(mob.position()).multiply(1, 0, 1);
                if (away.lengthSqr() > 1.0e-4) {
                    // Passing the negated direction pushes the target away from the mob.
                    target.knockback(0.7, -away.x, -away.z, mob.damageSources().mobAttack(mob), 0.15f);
                }
            }
            case SWEEP -> sweep(mob, attack);
            case GRAB -> {
                // Lo ralentiza y lo lanza lejos con fuerza
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 10, 8), mob);
                Vec3 away = target.position().subtract(mob.position()).multiply(1, 0, 1);
                if (away.lengthSqr() > 1.0e-4) {
                    target.knockback(1.25, -away.x, -away.z, mob.damageSources().mobAttack(mob), 0.35f);
                }
            }
            default -> {}
        }
    }

    /** Golpe ancho: pega a todo jugador al frente, en un cono dentro de su alcance. */
    private static void sweep(Mob mob, MobAttacks.Attack attack) {
        // Flattened look vector. The dot product of at least 0.5 below keeps victims within 60° of
        // it on either side.
        Vec3 forward = mob.getLookAngle().multiply(1, 0, 1).normalize();
        for (Player victim : mob.level().getEntitiesOfClass(Player.class,
                mob.getBoundingBox().inflate(attack.reach()), LivingEntity::isAlive)) {
            Vec3 to = victim.position().subtract(mob.position()).multiply(1, 0, 1);
            if (to.lengthSqr() > attack.reach() * attack.reach()) continue;
            if (forward.dot(to.normalize()) < 0.5) continue; // dentro del cono del frente
            // The cast assumes a server level. tickDelayed checks for one before it can reach this
            // code.
            if (mob.doHurtTarget((ServerLevel) mob.level(), victim)) {
                Vec3 away = to.normalize();
                victim.knockback(0.45, -away.x, -away.z, mob.damageSources().mobAttack(mob), 0.15f);
            }
        }
    }
}
