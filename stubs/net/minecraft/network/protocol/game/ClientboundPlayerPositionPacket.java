// Stand-in for the game's ClientboundPlayerPositionPacket (plain host stub).
package net.minecraft.network.protocol.game;

import net.minecraft.world.phys.Vec3;

/** The server places its player here; the client's player takes the place. */
public record ClientboundPlayerPositionPacket(Vec3 position) {
}
