/*
 * Defines a custom packet payload that carries a single harness action code as an int. The codec
 * reads and writes only that one varint, and type() returns the TYPE id under which the networking
 * layer registers and routes the payload.
 */
package dev.zallavik.aot.harness;

import dev.zallavik.aot.KiwyAot;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Action sur le harnais envoyée par le client ; {@code action} vaut l'une
 * des constantes ci-dessous.
 */
public record HarnessActionPayload(int action) implements CustomPacketPayload {

    /**
     * These are the values compared against action; decode builds the record from whatever int it
     * reads and does not check it against these four.
     */
    public static final int OPEN = 0;
    public static final int RELOAD_BLADES = 1;
    public static final int GAS_START = 2;
    public static final int GAS_STOP = 3;

    public static final Type<HarnessActionPayload> TYPE = new Type<>(KiwyAot.id("harness_action"));

    /**
     * The value is written as a varint, so each of these codes (0 to 3) takes a single byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HarnessActionPayload> CODEC = new StreamCodec<>() {
        @Override
        public HarnessActionPayload decode(RegistryFriendlyByteBuf buf) {
            return new HarnessActionPayload(buf.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, HarnessActionPayload payload) {
            buf.writeVarInt(payload.action());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
