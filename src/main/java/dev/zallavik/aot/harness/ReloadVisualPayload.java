/*
 * Carries one entity's reload animation to clients: the action (blade reload, gas reload, its stop
 * or a progress update), a hands value, start time and duration. CODEC writes these in that order,
 * and TYPE identifies the packet.
 */
package dev.zallavik.aot.harness;

import dev.zallavik.aot.KiwyAot;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Reload animation state of an entity, sent to clients. */
public record ReloadVisualPayload(int entityId, int action, int hands, long started, int duration)
    implements CustomPacketPayload {
    public static final int BLADES = 1;
    public static final int GAS = 2;
    public static final int GAS_STOP = 3;

    /** Progress update of a running gas reload. */
    public static final int GAS_PROGRESS = 4;

    public static final Type<ReloadVisualPayload> TYPE = new Type<>(KiwyAot.id("reload_visual"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ReloadVisualPayload> CODEC = StreamCodec.of(
        (b, v) -> {
            b.writeVarInt(v.entityId);
            // Action and hands travel as single bytes read back unsigned, so only 0 to 255
            // survive; 300 arrives as 44.
            b.writeByte(v.action);
            b.writeByte(v.hands);
            b.writeVarLong(v.started);
            b.writeVarInt(v.duration);
        },
        b -> new ReloadVisualPayload(b.readVarInt(), b.readUnsignedByte(), b.readUnsignedByte(), b.readVarLong(), b.readVarInt()));

    /**
     * Leaves entityId at 0.
     */
    public ReloadVisualPayload(int action, int hands, long started, int duration) {
        this(0, action, hands, started, duration);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
