// Stand-in for the game's ParticleEngine (plain host stub): particles made by the registered providers or plain, ticked and counted, not drawn.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProviderRegistry.Provider> providers = new HashMap<>();
    private final List<Live> particles = new ArrayList<>();

    private record Live(ParticleType<?> type, Particle particle) {
    }

    /**
     * A particle from the type's registered provider, or a plain one moving at the given speed for a type
     * without one (the game's own types). With no atlas, a type's sprite set holds one sprite named as the type.
     */
    public Particle createParticle(ClientLevel level, ParticleOptions options, double x, double y, double z,
            double xd, double yd, double zd) {
        ParticleType<?> type = options.getType();
        ParticleProviderRegistry.Provider provider = providers.computeIfAbsent(type, t -> {
            ParticleProviderRegistry.PendingParticleFactory factory = ParticleProviderRegistry.getInstance().factories().get(t);
            TextureAtlasSprite sprite = new TextureAtlasSprite(BuiltInRegistries.PARTICLE_TYPE.getKey(t));
            return factory == null ? null : factory.create(() -> sprite);
        });
        Particle particle;
        if (provider != null) {
            particle = provider.createParticle(options, level, x, y, z, xd, yd, zd, level.getRandom());
        } else {
            particle = new Particle(level, x, y, z) { };
            particle.xd = xd;
            particle.yd = yd;
            particle.zd = zd;
        }
        if (particle != null) particles.add(new Live(type, particle));
        return particle;
    }

    public void tick() {
        for (Iterator<Live> it = particles.iterator(); it.hasNext(); ) {
            Particle particle = it.next().particle();
            particle.tick();
            if (!particle.isAlive()) it.remove();
        }
    }

    /** The live particles counted by type id. */
    public Map<String, Integer> counts() {
        Map<String, Integer> counts = new TreeMap<>();
        for (Live live : particles) counts.merge(String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(live.type())), 1, Integer::sum);
        return counts;
    }
}
