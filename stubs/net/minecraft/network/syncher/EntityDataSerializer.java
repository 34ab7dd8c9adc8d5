// Stand-in for the game's EntityDataSerializer (plain host stub).
package net.minecraft.network.syncher;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;

/** How one kind of synced entity value travels to clients. */
public record EntityDataSerializer<T>(StreamCodec<RegistryFriendlyByteBuf, T> codec) {
}
