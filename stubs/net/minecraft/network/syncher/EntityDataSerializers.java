// Stand-in for the game's EntityDataSerializers (plain host stub).
package net.minecraft.network.syncher;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>(
            StreamCodec.of((RegistryFriendlyByteBuf buf, Byte v) -> buf.writeByte(v), RegistryFriendlyByteBuf::readByte));
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>(ByteBufCodecs.FLOAT);
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>(ByteBufCodecs.BOOL);

    private EntityDataSerializers() {
    }
}
