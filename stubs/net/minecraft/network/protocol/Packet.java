// Stand-in for the game's Packet (plain host stub).
package net.minecraft.network.protocol;

/** A message the server sends to a client connection. */
public interface Packet {
}
