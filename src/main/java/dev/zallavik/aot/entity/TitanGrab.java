package dev.zallavik.aot.entity;

import dev.zallavik.aot.KiwyAot;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Agarre de titanes. El titán atrapa al jugador con una mano, lo acerca a la
 * boca y, si el agarre llega al final, muerde. Para zafarse hay que mandar
 * cinco pulsos de {@link Escape} antes del mordisco.
 *
 * El servidor teletransporta al jugador a la mano del titán cada tick; el
 * cliente solo recibe el {@link State} para saber si está agarrado.
 */
public final class TitanGrab {
    /** Los agarres activos del servidor, uno por jugador. */
    private static final Map<UUID, Hold> HOLDS = new HashMap<>();

    /** "Estás agarrado" en el cliente, según el último {@link State}. */
    private static volatile boolean clientGrabbed;

    private TitanGrab() {
    }

    /** Registra los payloads, el receptor del escape y el tick del servidor. */
    public static void register() {
        // Payload types are registered before the receiver because Fabric rejects a receiver for
        // an unregistered type.
        PayloadTypeRegistry.serverboundPlay().register(Escape.TYPE, Escape.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(State.TYPE, State.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(Escape.TYPE,
                (payload, context) -> context.server().execute(() -> escapePress(context.player())));
        ServerTickEvents.END_SERVER_TICK.register(TitanGrab::tick);
    }

    /**
     * "¿Está agarrado?" En el cliente solo cuenta para el jugador local; en el
     * servidor, según los agarres activos.
     */
    public static boolean isGrabbed(Player player) {
        // The client keeps a single flag, so only the local player can read as grabbed there;
        // other players on the client always read false.
        return player.level().isClientSide()
                ? clientGrabbed && player.isLocalPlayer()
                : HOLDS.containsKey(player.getUUID());
    }

    /** Actualiza el estado de agarre del lado cliente. */
    public static void setClientGrabbed(boolean grabbed) {
        clientGrabbed = grabbed;
    }

    /** ¿Está este titán sosteniendo a alguien? */
    public static boolean isHolding(TitanEntity titan) {
        for (Hold hold : HOLDS.values()) if (hold.titan == titan) return true;
        return false;
    }

    /** Qué fracción del agarre lleva. Negativo: no sostiene a nadie. */
    public static float holdProgress(TitanEntity titan) {
        for (Hold hold : HOLDS.values()) {
            // This gives 0 at the start and 1 at the bite; for example, 30 of 60 ticks is 0.5.
            if (hold.titan == titan) return hold.ticks / (float) TitanRules.GRAB_TICKS;
        }
        return -1;
    }

    /** El titán conectó el golpe: arranca el agarre. */
    public static boolean start(TitanEntity titan, ServerPlayer player, boolean left) {
        // This blocks a second grab of the same player, which would replace the first Hold and its
        // press count.
        if (isGrabbed(player) || !player.isAlive() || player.isSpectator()) return false;
        HOLDS.put(player.getUUID(), new Hold(titan, left));
        // Al quedar agarrado se sueltan los ganchos.
        dev.zallavik.aot.odm.OdmServer.dropHooks(player);
        player.sendOverlayMessage(Component.translatable("kiwy_aot.titan.grabbed"));
        sendState(player, true);
        // Lo cuelga de la mano ya, sin esperar al primer tick.
        follow(HOLDS.get(player.getUUID()), player);
        return true;
    }

    /** Un pulso de escape. El quinto te zafa. */
    public static void escapePress(ServerPlayer player) {
        Hold hold = HOLDS.get(player.getUUID());
        if (hold == null) return;
        hold.presses++;
        // The pitch rises with each press: 0.9 on the first and 1.3 on the fifth. It plays before
        // the release.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_ATTACK_WEAK, SoundSource.PLAYERS, 0.6F, 0.8F + 0.1F * hold.presses);
        if (hold.presses >= TitanRules.GRAB_ESCAPE_PRESSES) release(player, End.ESCAPED);
    }

    /** Suelta a todos los que sostenía este titán. */
    public static void releaseBy(TitanEntity titan) {
        if (!(titan.level() instanceof ServerLevel level)) return;
        // The loop walks a copy because release removes entries from HOLDS.
        for (Map.Entry<UUID, Hold> entry : Map.copyOf(HOLDS).entrySet()) {
            if (entry.getValue().titan != titan) continue;
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(entry.getKey());
            if (player != null) release(player, End.DROPPED);
            else HOLDS.remove(entry.getKey());
        }
    }

    private static void tick(MinecraftServer server) {
        // An early return avoids copying the map on every tick when no one is held.
        if (HOLDS.isEmpty()) return;
        for (Map.Entry<UUID, Hold> entry : Map.copyOf(HOLDS).entrySet()) {
            Hold hold = entry.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // The player left the server; the entry is dropped with no state packet.
            if (player == null) { HOLDS.remove(entry.getKey()); continue; }
            tickHold(hold, player);
        }
    }

    private static void tickHold(Hold hold, ServerPlayer player) {
        TitanEntity titan = hold.titan;
        // Validity is checked before progress, so a dead titan or a change of dimension never ends
        // in a bite.
        if (!titan.isAlive() || titan.isRemoved() || !player.isAlive()
                || player.isSpectator() || titan.level() != player.level()) {
            release(player, End.DROPPED);
            return;
        }
        // La mano que lo sostiene ya no puede agarrar: el agarre se corta.
        if (!titan.canGrab(hold.left)) {
            release(player, End.CUT);
            return;
        }

        // ticks goes up before follow, so the player moves one step toward the mouth each tick.
        hold.ticks++;
        follow(hold, player);
        titan.getLookControl().setLookAt(player, 20.0F, 20.0F);

        // Al final del agarre muerde si puede; si no, lo suelta.
        if (hold.ticks >= TitanRules.GRAB_TICKS) {
            // 60 ticks is 3 s at 20 ticks per second. With a 15 m titan the bite does 40.
            if (titan.canBite() && titan.level() instanceof ServerLevel level) {
                player.hurtServer(level, titan.damageSources().mobAttack(titan),
                        TitanRules.biteDamage(titan.meters()));
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.EVOKER_FANGS_ATTACK, SoundSource.HOSTILE, 1.5F, 0.5F);
                release(player, End.BITE);
            } else {
                release(player, End.DROPPED);
            }
        }
    }

    /** Teletransporta al jugador a la mano del titán. */
    private static void follow(Hold hold, ServerPlayer player) {
        // El centro de la caja del jugador queda en la mano.
        Vec3 at = handPosition(hold.titan, hold.left, hold.ticks / (float) TitanRules.GRAB_TICKS)
                .subtract(0.0, player.getBbHeight() * 0.5, 0.0);
        // teleportTo places the feet, which is why half the player's height was taken off above.
        player.teleportTo(at.x, at.y, at.z);
        player.setDeltaMovement(Vec3.ZERO);
        // Speed and fall distance are cleared every tick, so dangling high up adds no fall damage
        // when the player is released.
        player.resetFallDistance();
    }

    /**
     * Dónde está la presa según el progreso (0 = en la mano extendida, 1 = en la
     * boca), con una curva suave entre ambos.
     */
    public static Vec3 handPosition(TitanEntity titan, boolean left, float progress) {
        float t = Mth.clamp(progress, 0.0F, 1.0F);
        // Smoothstep t²(3−2t): 0.25 gives 0.156 and 0.5 gives 0.5, so the movement starts and ends
        // slowly.
        t = t * t * (3.0F - 2.0F * t);
        double h = titan.meters();
        double yaw = Math.toRadians(titan.yBodyRot);
        // This is the body's facing direction under Minecraft's yaw convention. side is
        // perpendicular to it, and its sign picks the hand.
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        Vec3 side = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw)).scale(left ? 1.0 : -1.0);
        // For a 15 m titan the hand sits 5.25 forward, 3 to the side and 8.25 up. The mouth sits
        // 3.6 forward and 12.9 up.
        Vec3 hand = forward.scale(0.35 * h).add(side.scale(0.2 * h)).add(0.0, 0.55 * h, 0.0);
        Vec3 mouth = forward.scale(0.24 * h).add(0.0, 0.86 * h, 0.0);
        return titan.position().add(hand.lerp(mouth, t));
    }

    /**
     * Suelta al jugador con un empujón hacia afuera del titán. En el mordisco,
     * no hay empujón.
     */
    private static void release(ServerPlayer player, End end) {
        Hold hold = HOLDS.remove(player.getUUID());
        // State goes out even when there is no Hold, so the client never stays marked as grabbed.
        sendState(player, false);
        if (hold == null || end == End.BITE) return;

        // Only the horizontal offset from the titan's axis counts here.
        Vec3 away = player.position().subtract(hold.titan.position()).multiply(1.0, 0.0, 1.0);
        // Below 0.01 blocks from the axis there is no reliable direction to normalize, so no push
        // is given.
        if (away.lengthSqr() > 1.0E-4) {
            // The push is 0.6 outward plus 0.35 up.
            player.setDeltaMovement(away.normalize().scale(0.6).add(0.0, 0.35, 0.0));
            // needsSync sends the velocity set on the server to the client.
            player.needsSync = true;
        }
        if (end == End.ESCAPED || end == End.CUT) {
            player.sendOverlayMessage(Component.translatable(
                    end == End.CUT ? "kiwy_aot.titan.grab_cut" : "kiwy_aot.titan.escaped"));
            if (player.level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 1.0, player.getZ(),
                        12, 0.4, 0.4, 0.4, 0.05);
            }
        }
    }

    /** Por qué terminó un agarre. */
    public enum End { ESCAPED, CUT, BITE, DROPPED }

    private static void sendState(ServerPlayer player, boolean grabbed) {
        // The send is skipped for clients that don't know the payload.
        if (ServerPlayNetworking.canSend(player, State.TYPE)) {
            ServerPlayNetworking.send(player, new State(grabbed));
        }
    }

    /** El agarre en curso de un jugador. */
    private static final class Hold {
        final TitanEntity titan;
        final boolean left;
        int ticks;
        int presses;

        Hold(TitanEntity titan, boolean left) {
            this.titan = titan;
            this.left = left;
        }
    }

    /** S2C: si el jugador está agarrado o no. */
    public record State(boolean grabbed) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<State> TYPE =
                new CustomPacketPayload.Type<>(KiwyAot.id("titan_grab_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC =
                new StreamCodec<>() {
                    @Override
                    public State decode(RegistryFriendlyByteBuf buf) {
                        // The wire format is a single boolean, and it must match encode.
                        return new State(buf.readBoolean());
                    }

                    @Override
                    public void encode(RegistryFriendlyByteBuf buf, State value) {
                        buf.writeBoolean(value.grabbed());
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** C2S: un pulso de escape mientras estás agarrado. Viaja sin datos. */
    public record Escape() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Escape> TYPE =
                new CustomPacketPayload.Type<>(KiwyAot.id("titan_grab_escape"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Escape> CODEC =
                StreamCodec.unit(new Escape());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
