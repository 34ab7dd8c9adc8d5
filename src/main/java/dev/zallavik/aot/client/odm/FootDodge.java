package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.ModSounds;
import dev.zallavik.aot.client.odm.feel.PlayerPoses;
import dev.zallavik.aot.entity.TitanGrab;
import dev.zallavik.aot.odm.OdmLink;
import dev.zallavik.aot.odm.OdmPayloads;
import dev.zallavik.aot.odm.OdmRules;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;

/**
 * The dodge on the DODGE key while holding the Grip: a sidestep left or right,
 * or a hop back, announced to the server with an {@link OdmPayloads.Strike}.
 * With ODM active it costs gas, keeps half the current momentum and opens a
 * short counter window; while a titan holds the player the key asks the server
 * for an escape instead.
 */
public final class FootDodge {

    /** Ticks after a dodge during which the next hit counts as a counter. */
    private static final int COUNTER_WINDOW_TICKS = 12;

    /**
     * Set to the key's state at the end of every tick, so one press acts only once, however long
     * it is held.
     */
    private static boolean dodgeHeld;
    /**
     * Ticks left before the next dodge; a dodge sets it to 16 and each tick takes one off.
     */
    private static int cooldown;
    /** Player tick the counter window closes on, or {@code -1} when it was never opened. */
    private static int counterUntil = -1;
    /** Player entity whose tick count {@link #counterUntil} was measured on. */
    private static LocalPlayer counterPlayer;
    /** Target sent with the server's last counter confirmation ({@code -1} = none). */
    private static int counterTarget = -1;

    private FootDodge() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(FootDodge::tick);
        // A confirmed counter keeps the window open for 20 ticks, longer than the 12 a dodge opens
        // locally, and stores the server's target.
        ClientPlayNetworking.registerGlobalReceiver(OdmPayloads.Counter.TYPE, (payload, context) -> context.client().execute(() -> {
            LocalPlayer player = context.client().player;
            if (player == null) return;
            counterUntil = player.tickCount + 20;
            counterPlayer = player;
            counterTarget = payload.target();
            PlayerPoses.hitstop(4);
            player.playSound(SoundEvents.NOTE_BLOCK_BELL.value(), 0.8F, 2.0F);
        }));
        // The server tells the client whether a titan is holding the player.
        ClientPlayNetworking.registerGlobalReceiver(TitanGrab.State.TYPE,
                (payload, context) -> context.client().execute(() -> TitanGrab.setClientGrabbed(payload.grabbed())));
        // Clear the grab flag so a new connection never starts out held.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> TitanGrab.setClientGrabbed(false));
    }

    /** True while the last dodge's counter window is still open for {@code player}. */
    public static boolean counterOpen(LocalPlayer player) {
        // Inclusive, so a dodge at tick T keeps the window open through T + 12; the initial -1
        // never passes for a non-negative tick count.
        return player == counterPlayer && player.tickCount <= counterUntil;
    }

    /**
     * The target of the open counter window, or {@code -1} when the window is
     * closed or no target was given.
     */
    public static int counterTarget(LocalPlayer player) {
        return counterOpen(player) ? counterTarget : -1;
    }

    private static void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null) return;
        // Counting down before the check lets a dodge at tick T be followed by another at T + 16.
        if (cooldown > 0) cooldown--;
        boolean down = OdmKeys.held(OdmKeys.DODGE);
        // dodgeHeld is still updated here, so a key held through the release does not dodge when
        // the grab ends.
        if (TitanGrab.isGrabbed(player)) {
            // While grabbed the key only asks for an escape, never a dodge.
            if (down && !dodgeHeld && ClientPlayNetworking.canSend(TitanGrab.Escape.TYPE)) {
                ClientPlayNetworking.send(new TitanGrab.Escape());
            }
            dodgeHeld = down;
            return;
        }
        if (down && !dodgeHeld && canDodge(player)) {
            // Only one side key pressed picks that side; neither or both pressed gives the hop
            // back.
            boolean left = mc.options.keyLeft.isDown();
            boolean right = mc.options.keyRight.isDown();
            dodge(player, left && !right ? 0 : right && !left ? 1 : 2); // 0 left,1 right,2 back
        }
        dodgeHeld = down;
    }

    /**
     * Needs the Grip in hand, no cooldown, and the player not sneaking, riding or
     * spectating. With ODM active it needs gas; otherwise the player has to be on
     * the ground.
     */
    private static boolean canDodge(LocalPlayer player) {
        // The cheap checks come first, so the no-gas message only shows when everything else would
        // allow a dodge.
        if (cooldown > 0 || player.isShiftKeyDown() || player.isPassenger() || player.isSpectator()) return false;
        if (!player.getMainHandItem().is(ModItems.GRIP)) return false;
        if (OdmClient.isActive()) {
            if (OdmLink.hasGas(player, OdmRules.ODM_DODGE_GAS)) return true;
            player.sendOverlayMessage(Component.translatable("kiwy_aot.odm.no_gas"));
            return false;
        }
        return player.onGround();
    }

    private static void dodge(LocalPlayer player, int side) {
        double yaw = Math.toRadians(player.getYRot());
        // With yaw 0 the player faces +Z, so left is (1, 0, 0) and back is (0, 0, -1); with yaw
        // 90, left is (0, 0, 1).
        Vec3 left = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
        Vec3 back = new Vec3(Math.sin(yaw), 0, -Math.cos(yaw));
        Vec3 dir = side == 0 ? left : side == 1 ? left.scale(-1) : back;
        if (OdmClient.isActive()) {
            // Air dash: keep half the momentum, thrust the chosen way and open the counter window.
            Vec3 m = player.getDeltaMovement();
            // Example: momentum (1, 0, 0) and a left dodge at yaw 0 give 0.5 + 1.32 = (1.82, 0.18,
            // 0).
            player.setDeltaMovement(m.scale(0.5).add(dir.scale(OdmRules.ODM_DODGE_SPEED)).add(0, OdmRules.DODGE_LIFT, 0));
            counterUntil = player.tickCount + COUNTER_WINDOW_TICKS;
            counterPlayer = player;
            // Clears any target from an earlier confirmation, so a fresh window has none until the
            // server sends one.
            counterTarget = -1;
            player.playSound(ModSounds.ODM_DASH, 0.7F, 1.3F);
        } else {
            // On foot the old momentum is replaced, not kept.
            player.setDeltaMovement(dir.scale(OdmRules.DODGE_SPEED).add(0, OdmRules.DODGE_LIFT, 0));
        }
        cooldown = OdmRules.DODGE_COOLDOWN_TICKS;
        player.playSound(SoundEvents.PLAYER_ATTACK_NODAMAGE, 0.6F, 1.5F); // whoosh
        // Six puffs drift against the dodge direction, with up to ±0.025 of jitter on X and Z.
        for (int i = 0; i < 6; i++) {
            player.level().addParticle(ParticleTypes.POOF,
                    player.getX(), player.getY() + 0.1, player.getZ(),
                    -dir.x * 0.1 + (player.getRandom().nextDouble() - 0.5) * 0.05, 0.02,
                    -dir.z * 0.1 + (player.getRandom().nextDouble() - 0.5) * 0.05);
        }
        // Without the channel the dodge still happens locally; only the server message is skipped.
        if (ClientPlayNetworking.canSend(OdmPayloads.Strike.TYPE)) {
            // Tell the server about the dodge.
            ClientPlayNetworking.send(new OdmPayloads.Strike(6, side, 0));
        }
    }
}
