package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.odm.MobTelegraphs;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Client half of the mob attack telegraph: for every entity being
 * tracked we hold a {@link Windup} (the JSON clip name + tick window) and a
 * parallel {@link MobAnimations} state that drives the actual pose. Per {@code END_CLIENT_TICK},
 * {@link MobAnimations#tick} advances the animation and {@link #tick} fires the cue.
 */
public final class MobTelegraphClient {

    /**
     * One window per entity id. A new windup packet replaces the old one.
     */
    private static final Map<Integer, Windup> ACTIVE = new HashMap<>();

    private MobTelegraphClient() {}

    public static void register() {
        // Nothing is tracked when there is no level. Both maps take the same client game time, so
        // their windows line up. The equip sound plays only if the mob is loaded on this client.
        ClientPlayNetworking.registerGlobalReceiver(MobTelegraphs.Windup.TYPE, (payload, context) -> {
            ClientLevel level = context.client().level;
            if (level == null) return;
            long now = level.getGameTime();
            ACTIVE.put(payload.entity(), new Windup(payload.anim(), now, payload.ticks()));
            MobAnimations.start(payload.entity(), payload.anim(), payload.ticks(), now);
            var mob = level.getEntity(payload.entity());
            if (mob != null) {
                level.playLocalSound(
                        mob.getX(), mob.getY(), mob.getZ(),
                        SoundEvents.ARMOR_EQUIP_GENERIC.value(), mob.getSoundSource(),
                        0.6F, 0.6F, false);
            }
        });
        ClientTickEvents.END_CLIENT_TICK.register(MobTelegraphClient::tick);
        ClientTickEvents.END_CLIENT_TICK.register(MobAnimations::tick);
        // Drop every tracked telegraph when leaving the world.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ACTIVE.clear();
            MobAnimations.clear();
        });
    }

    /**
     * Drops a window once more than ticks have elapsed or the mob is gone. The cue fires only on
     * the tick where elapsed equals cueTick, which lies inside the window only if cueTick ≤ ticks.
     */
    private static void tick(Minecraft mc) {
        if (mc.level == null) {
            ACTIVE.clear();
            return;
        }
        long now = mc.level.getGameTime();
        ACTIVE.entrySet().removeIf(e -> {
            Windup w = e.getValue();
            var mob = mc.level.getEntity(e.getKey());
            // Over, or the entity left the level.
            if (mob == null || now - w.start() > w.ticks()) return true;
            if (now - w.start() == MobTelegraphs.cueTick(w.ticks())) cue(mc, mob);
            return false;
        });
    }

    /** Attack-intent cue: sparks in front of the mob plus a high bell. */
    private static void cue(Minecraft mc, Entity mob) {
        // Sparks start half a block along the look direction and 0.3 below eye height. Each spark
        // gets a random horizontal drift of up to ±0.1 and rises at 0.1.
        Vec3 hand = mob.getEyePosition()
                .add(mob.getLookAngle().scale(0.5))
                .add(0, -0.3, 0);
        for (int i = 0; i < 6; i++) {
            mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK,
                    hand.x, hand.y, hand.z,
                    (mc.level.getRandom().nextDouble() - 0.5) * 0.2,
                    0.1,
                    (mc.level.getRandom().nextDouble() - 0.5) * 0.2);
        }
        mc.level.addParticle(ParticleTypes.END_ROD,
                hand.x, hand.y + 0.2, hand.z,
                0, 0.02, 0);
        mc.level.playLocalSound(mob.getX(), mob.getY(), mob.getZ(),
                SoundEvents.NOTE_BLOCK_BELL.value(), mob.getSoundSource(),
                0.7F, 1.8F, false);
    }

    /** Telegraph window of one entity. */
    private record Windup(String anim, long start, int ticks) {}
}
