// Stand-in for the game's EntityDataAccessor (plain host stub).
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
