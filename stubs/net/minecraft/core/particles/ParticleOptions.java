// Stand-in for the game's ParticleOptions (plain host stub).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
