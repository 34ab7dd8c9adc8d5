/*
 * Turns StrikeHit payloads from the server into local feedback. register hands each payload to hit
 * on the client's executor. hit pauses the target-lock camera at the hit point, opens the rebound
 * on heavy hits, shakes the camera, applies hitstop, plays a sound and sprays damage particles.
 * slash places one sweep particle beside the player's view for a local swing.
 */
package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.client.odm.feel.OdmCameraFeel;
import dev.zallavik.aot.client.odm.feel.PlayerPoses;
import dev.zallavik.aot.odm.OdmPayloads;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Client feedback for strike hits reported by the server and for local swings. */
public final class OdmImpact {
    private OdmImpact() {}

    public static void register() {
        // The work is handed to the client's executor, and the player is read only when it runs.
        ClientPlayNetworking.registerGlobalReceiver(OdmPayloads.StrikeHit.TYPE, (payload, context) ->
                context.client().execute(() -> hit(context.client().player, payload)));
    }

    public static void slash(LocalPlayer player, int side) {
        if (player == null) return;
        Vec3 look = player.getLookAngle();
        // Looking straight up or down makes the cross product near zero, so +X is used instead of
        // normalizing a zero vector.
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        if (right.lengthSqr() < 1.0e-6) right = new Vec3(1, 0, 0);
        // Side 0 offsets the effect by 0.35 along the right vector; any other value mirrors it.
        right = right.normalize().scale(side == 0 ? 0.35 : -0.35);
        Vec3 at = player.getEyePosition().add(look.scale(1.4)).add(right).add(0, -0.15, 0);
        player.level().addParticle(ParticleTypes.SWEEP_ATTACK, at.x, at.y, at.z, 0, 0, 0);
    }

    private static void hit(LocalPlayer player, OdmPayloads.StrikeHit hit) {
        if (player == null) return;
        OdmTargetLock.pauseCameraAfterLockedTargetHit(new Vec3(hit.x(), hit.y(), hit.z()));
        if (hit.heavy()) OdmClient.openRebound(player);
        // Base strength is 2.0 for a kill, 1.6 for a heavy hit and 1.0 otherwise. Each hit after
        // the first adds 15%, capped at 1.5×, so a heavy hit with 3 hits gives 1.6 × 1.3 = 2.08.
        double strength = hit.kill() ? 2.0 : hit.heavy() ? 1.6 : 1.0;
        // Last side 0 maps to 1 and any other side to -1.
        int side = OdmStrikes.lastSide() == 0 ? 1 : -1;
        OdmCameraFeel.impact(strength * Math.min(1.5, 1.0 + 0.15 * (hit.hits() - 1)), side);
        PlayerPoses.hitstop(hit.heavy() || hit.kill() ? 3 : 2);
        Level level = player.level();
        level.playLocalSound(hit.x(), hit.y(), hit.z(),
                hit.heavy() ? SoundEvents.PLAYER_ATTACK_CRIT
                : SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS,
                0.9F, hit.kill() ? 0.7F : 0.9F, false);
        // Heavy hits spawn 10 particles and others 6, each with a random sideways and upward
        // speed.
        for (int i = 0; i < (hit.heavy() ? 10 : 6); i++) {
            RandomSource r = player.getRandom();
            level.addParticle(ParticleTypes.DAMAGE_INDICATOR,
                    hit.x(), hit.y(), hit.z(),
                    (r.nextDouble() - 0.5) * 0.4, r.nextDouble() * 0.25,
                    (r.nextDouble() - 0.5) * 0.4);
        }
    }
}
