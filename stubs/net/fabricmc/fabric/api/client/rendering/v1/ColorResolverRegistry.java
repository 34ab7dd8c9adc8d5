// Stand-in for the mod loader's ColorResolverRegistry (host API, small working replacement).
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.level.ColorResolver;

public final class ColorResolverRegistry {
    private static final Set<ColorResolver> RESOLVERS = new LinkedHashSet<>();

    private ColorResolverRegistry() {
    }

    public static void register(ColorResolver resolver) {
        RESOLVERS.add(resolver);
    }

    public static Set<ColorResolver> resolvers() {
        return Collections.unmodifiableSet(RESOLVERS);
    }
}
