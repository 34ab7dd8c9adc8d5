/*
 * Serverbound message carrying one hotbar number as a single varint. BeltServer registers it and
 * passes the number to select, where 0 means put the lent tool back and 1..capacity picks a belt
 * tool.
 */
package dev.zallavik.aot.harness;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record BeltActionPayload(int slot) implements CustomPacketPayload {
    public static final Type<BeltActionPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("kiwy_aot", "belt_action")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, BeltActionPayload> CODEC = StreamCodec.of(
            (buf, value) -> buf.writeVarInt(value.slot()),
            buf -> new BeltActionPayload(buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
