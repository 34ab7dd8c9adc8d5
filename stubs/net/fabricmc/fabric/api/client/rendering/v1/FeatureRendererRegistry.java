// Stand-in for the mod loader's FeatureRendererRegistry (host API, small working replacement).
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.feature.FeatureRenderer;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.submit.BatchableSubmit;

public final class FeatureRendererRegistry {
    private static final Map<FeatureRendererType<?>, Supplier<? extends FeatureRenderer<?>>> FACTORIES = new LinkedHashMap<>();

    private FeatureRendererRegistry() {
    }

    public static <T extends BatchableSubmit> void register(FeatureRendererType<T> type,
            Supplier<? extends FeatureRenderer<T>> factory) {
        if (FACTORIES.putIfAbsent(type, factory) != null) {
            throw new IllegalArgumentException("Feature renderer already registered: " + type);
        }
    }

    /** The registered feature renderer factories, for the host to create its renderers. */
    public static Map<FeatureRendererType<?>, Supplier<? extends FeatureRenderer<?>>> factories() {
        return Collections.unmodifiableMap(FACTORIES);
    }
}
