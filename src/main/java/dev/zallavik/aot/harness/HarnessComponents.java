package dev.zallavik.aot.harness;

import com.mojang.serialization.Codec;

import dev.zallavik.aot.KiwyAot;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Composants de données du harnais ODM :
 * <ul>
 *   <li>{@link #GAS} (persistant + synchronisé) — jauge de gaz du harnais.</li>
 *   <li>{@link #HARNESS_CONTENTS} — les 13 slots du harnais.</li>
 *   <li>{@link #BLADE_USES} (persistant + synchronisé) — usures d'une lame.</li>
 *   <li>{@link #MOUNTED_BLADE} — lame montée.</li>
 *   <li>{@link #BELT_CONTENTS} / {@link #BELT_ACTIVE} — contenu de la ceinture et emplacement actif.</li>
 * </ul>
 */
public final class HarnessComponents {

    /** Capacité maximale du réservoir du harnais (en points de jauge). */
    public static final int GAS_MAX = 1000;

    /**
     * Used both ways by the disk and network codecs, so an out-of-range gas value never survives a
     * load or a sync. For example, 1500 becomes 1000 and -20 becomes 0.
     */
    private static int clampGas(int v) {
        return Math.clamp(v, 0, GAS_MAX);
    }

    /** Jauge de gaz du harnais, bornée à [0, GAS_MAX]. */
    public static final DataComponentType<Integer> GAS = register(
            "gas",
            DataComponentType.<Integer>builder()
                    .persistent(Codec.INT.xmap(HarnessComponents::clampGas, HarnessComponents::clampGas))
                    .networkSynchronized(ByteBufCodecs.VAR_INT.map(HarnessComponents::clampGas, HarnessComponents::clampGas))
    );

    /** Gaz du harnais, en points de jauge ; {@code max} si le composant est absent. */
    public static int getGas(ItemStack harness, int max) {
        // A missing component reads as max, so an unset harness starts full. The result is still
        // clamped: max 2000 yields 1000.
        return clampGas(harness.getOrDefault(GAS, max));
    }

    /** Écrit la gaz, bornée à {@code max} (lui-même borné à GAS_MAX). */
    public static void setGas(ItemStack harness, int value, int max) {
        // The upper bound is the smaller of max and GAS_MAX, and a negative max forces 0. For
        // example, value 800 with max 500 stores 500.
        harness.set(GAS, Math.clamp(value, 0, Math.clamp(max, 0, GAS_MAX)));
    }

    /** Contenu du harnais (13 slots). */
    public static final DataComponentType<ItemContainerContents> HARNESS_CONTENTS = register(
            "harness_contents",
            DataComponentType.<ItemContainerContents>builder()
                    .persistent(ItemContainerContents.CODEC)
                    .networkSynchronized(ItemContainerContents.STREAM_CODEC)
                    .cacheEncoding()
    );

    /** Usures de la lame (0 à 50). */
    public static final DataComponentType<Integer> BLADE_USES = register(
            "blade_uses",
            DataComponentType.<Integer>builder()
                    .persistent(Codec.intRange(0, 50))
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
    );

    /** Lame montée. */
    public static final DataComponentType<ItemContainerContents> MOUNTED_BLADE = register(
            "mounted_blade",
            DataComponentType.<ItemContainerContents>builder()
                    .persistent(ItemContainerContents.CODEC)
                    .networkSynchronized(ItemContainerContents.STREAM_CODEC)
                    .cacheEncoding()
    );

    /** Contenu de la ceinture. */
    public static final DataComponentType<ItemContainerContents> BELT_CONTENTS = register(
            "belt_contents",
            DataComponentType.<ItemContainerContents>builder()
                    .persistent(ItemContainerContents.CODEC)
                    .networkSynchronized(ItemContainerContents.STREAM_CODEC)
                    .cacheEncoding()
    );

    /** Emplacement sélectionné de la ceinture (0 à 6). */
    public static final DataComponentType<Integer> BELT_ACTIVE = register(
            "belt_active",
            DataComponentType.<Integer>builder()
                    .persistent(Codec.intRange(0, 6))
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
    );

    private HarnessComponents() {
    }

    private static <T> DataComponentType<T> register(String name, DataComponentType.Builder<T> builder) {
        // Runs during static initialisation of this class, so each name must be unique among the
        // mod's ids.
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, KiwyAot.id(name), builder.build());
    }

    /** Appel no-op pour déclencher l'initialisation statique. */
    public static void init() {
    }
}
