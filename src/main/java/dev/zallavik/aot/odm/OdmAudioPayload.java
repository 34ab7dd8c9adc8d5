package dev.zallavik.aot.odm;

import dev.zallavik.aot.KiwyAot;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

// El servidor le dice a cada jugador qué capas de audio del ODM de otro
// jugador suenan (máscara de bits); el mapeo y los streams viven en el cliente.
public record OdmAudioPayload(int playerId, int mask) implements CustomPacketPayload {
    /**
     * playerId is the entity id of the player whose ODM is sounding. mask has one bit per audio
     * layer. Both travel as VarInts.
     */
    public static final Type<OdmAudioPayload> TYPE = new Type<>(KiwyAot.id("odm_audio"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OdmAudioPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public OdmAudioPayload decode(RegistryFriendlyByteBuf buf) {
                    return new OdmAudioPayload(buf.readVarInt(), buf.readVarInt());
                }
                @Override
                public void encode(RegistryFriendlyByteBuf buf, OdmAudioPayload value) {
                    buf.writeVarInt(value.playerId());
                    buf.writeVarInt(value.mask());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
