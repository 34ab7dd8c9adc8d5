/*
 * Keeps the local player's horizontal motion through a spin pass that the server starts with a
 * SpinPass payload. start, run through the client's execute queue, saves the horizontal direction,
 * speed, a capped tick count and the target's position along that direction. At each client tick
 * end, tick feeds these to SpinPassMotion.maintain and applies the horizontal result, leaving
 * vertical motion alone. Collision, landing without a hook, steering away, a player change, the
 * last tick or a disconnect reset all state.
 */
package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.odm.OdmPayloads;
import dev.zallavik.aot.odm.SpinPassMotion;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Keeps the local player's horizontal motion during a spin pass sent by the server. */
public final class SpinPassThrough {
    private static LocalPlayer owner;
    private static Vec3 direction = Vec3.ZERO;
    /**
     * Horizontal speed in blocks per tick when the pass began.
     */
    private static double savedSpeed;
    private static int ticks;
    private static int targetId = -1;
    /**
     * Target centre projected onto direction in the horizontal plane; negative infinity when the
     * target was not found.
     */
    private static double targetProjection;

    private SpinPassThrough() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(OdmPayloads.SpinPass.TYPE,
                (payload, context) -> context.client().execute(() -> start(context.client().player, payload)));
        ClientTickEvents.END_CLIENT_TICK.register(SpinPassThrough::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
    }

    /** Whether the given entity is the player in an active spin pass. */
    public static boolean active(Entity entity) { return ticks > 0 && owner != null && entity == owner; }

    private static void start(LocalPlayer player, OdmPayloads.SpinPass payload) {
        if (player == null || payload.ticks() <= 0) return;
        Vec3 velocity = player.getDeltaMovement();
        Vec3 horizontal = new Vec3(velocity.x, 0.0, velocity.z);
        // Falls back to the look direction when there is no horizontal motion.
        if (horizontal.lengthSqr() < 1.0e-8) {
            Vec3 look = player.getLookAngle();
            horizontal = new Vec3(look.x, 0.0, look.z);
        }
        // Looking straight up or down leaves no horizontal direction, so no pass starts.
        if (horizontal.lengthSqr() < 1.0e-8) return;
        owner = player;
        direction = horizontal.normalize();
        savedSpeed = horizontal.length();
        // A payload asking for 25 ticks gives 10.
        ticks = Math.min(payload.ticks(), 10);
        targetId = payload.target();
        Entity target = player.level().getEntity(targetId);
        targetProjection = target == null ? Double.NEGATIVE_INFINITY
                : target.getBoundingBox().getCenter().x * direction.x
                        + target.getBoundingBox().getCenter().z * direction.z;
    }

    private static void tick(Minecraft client) {
        LocalPlayer player = client.player;
        // Checked first, so tick costs nothing when no pass is running.
        if (ticks <= 0) return;
        if (player == null || player != owner || player.horizontalCollision
                || (!OdmClient.anyHook() && player.onGround())
                // Stops when the player steers too far from the pass direction.
                || SpinPassMotion.changedDirectionTooFar(
                        player.getDeltaMovement().x, player.getDeltaMovement().z,
                        direction.x, direction.z)) {
            reset();
            return;
        }
        Vec3 velocity = player.getDeltaMovement();
        // Target projection minus the player's, so positive means the target is still ahead along
        // the pass.
        double ahead = targetProjection - player.position().x * direction.x
                - player.position().z * direction.z;
        SpinPassMotion.Horizontal horizontal = SpinPassMotion.maintain(
                velocity.x, velocity.z, savedSpeed, direction.x, direction.z,
                ahead, ticks, true);
        // Only x and z are replaced; vertical velocity from gravity and hooks is kept.
        player.setDeltaMovement(horizontal.x(), velocity.y, horizontal.z());
        // Counts down and clears all state once the last tick has run.
        if (--ticks == 0) reset();
    }

    private static void reset() {
        owner = null;
        direction = Vec3.ZERO;
        savedSpeed = 0.0;
        ticks = 0;
        targetId = -1;
        targetProjection = Double.NEGATIVE_INFINITY;
    }
}
