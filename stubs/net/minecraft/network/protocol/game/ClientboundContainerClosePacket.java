// Stand-in for the game's ClientboundContainerClosePacket (plain host stub).
package net.minecraft.network.protocol.game;

public record ClientboundContainerClosePacket(int containerId) {
}
