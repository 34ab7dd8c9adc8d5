// Stand-in for the mod loader's ClientPlayNetworking (host API, small working replacement).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** The server-side player this client is connected as; set by the host on join, null when not connected. */
    public static ServerPlayer connection;

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.clientboundPlay().contains(type)) {
            throw new IllegalArgumentException("Payload type not registered: " + type);
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return connection != null && PayloadTypeRegistry.serverboundPlay().contains(type)
                && ServerPlayNetworking.canReceive(type);
    }

    /**
     * Unlike Fabric, which throws when the client is not in a game, this stub drops the payload
     * when no connection is set.
     */
    public static void send(CustomPacketPayload payload) {
        CustomPacketPayload copy = PayloadTypeRegistry.serverboundPlay().transcode(payload);
        if (connection != null) ServerPlayNetworking.receive(connection, copy);
    }

    /** Delivers a payload sent by the server to the receiver of its type. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler != null) handler.receive(payload, new Context(Minecraft.getInstance()));
    }

    public static boolean canReceive(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.containsKey(type);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric's context also gives the player and a response sender; this one holds only the
     * client.
     */
    public record Context(Minecraft client) {
    }
}
