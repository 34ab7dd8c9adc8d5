// Stand-in for the game's ClientboundLevelParticlesPacket (plain host stub).
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;

/** Particles the server sends: {@code count} spread by dx, dy, dz, or with count 0 one moving along them at {@code speed}. */
public record ClientboundLevelParticlesPacket(ParticleOptions particle, double x, double y, double z, int count,
        double dx, double dy, double dz, double speed) {
}
