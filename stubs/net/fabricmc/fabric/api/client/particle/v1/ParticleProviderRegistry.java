// Stand-in for the mod loader's ParticleProviderRegistry (host API, small working replacement).
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

    private final Map<ParticleType<?>, PendingParticleFactory<?>> factories = new LinkedHashMap<>();

    private ParticleProviderRegistry() {
    }

    public static ParticleProviderRegistry getInstance() {
        return INSTANCE;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        factories.put(type, factory);
    }

    /** The registered factories by particle type, for the host's particle engine. */
    public Map<ParticleType<?>, PendingParticleFactory<?>> factories() {
        return Collections.unmodifiableMap(factories);
    }

    /** Makes the particle provider once the sprites of the particle type are known. */
    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        Provider<T> create(SpriteSet sprites);
    }

    /** Creates one particle; stands in for the game's particle provider, which the stand-in lacks. */
    @FunctionalInterface
    public interface Provider<T extends ParticleOptions> {
        SingleQuadParticle createParticle(T type, ClientLevel level, double x, double y, double z,
                double xSpeed, double ySpeed, double zSpeed, RandomSource random);
    }
}
