/*
 * Registers three small (0.25 × 0.25) MISC entity types in the built-in entity registry as static
 * field initializers: hook, thrown blade and flare. None can be summoned by command. Hook and
 * flare are never saved and update every 1 and 2 ticks. The blade is saved and updates every 10
 * ticks.
 */
package dev.zallavik.aot.odm;

import dev.zallavik.aot.KiwyAot;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class OdmEntities {
    public static final ResourceKey<EntityType<?>> HOOK_KEY =
            ResourceKey.create(Registries.ENTITY_TYPE, KiwyAot.id("hook"));
    /**
     * An update interval of 1 sends the hook's position every tick, and tracking range 8 limits
     * which clients receive it.
     */
    public static final EntityType<HookEntity> HOOK = Registry.register(
            BuiltInRegistries.ENTITY_TYPE, HOOK_KEY,
            EntityType.Builder.of(HookEntity::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
                    .build(HOOK_KEY));

    public static final ResourceKey<EntityType<?>> THROWN_BLADE_KEY =
            ResourceKey.create(Registries.ENTITY_TYPE, KiwyAot.id("thrown_blade"));
    public static final EntityType<ThrownBladeEntity> THROWN_BLADE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE, THROWN_BLADE_KEY,
            EntityType.Builder.of(ThrownBladeEntity::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .noSummon()
                    .build(THROWN_BLADE_KEY));

    public static final ResourceKey<EntityType<?>> FLARE_KEY =
            ResourceKey.create(Registries.ENTITY_TYPE, KiwyAot.id("flare"));
    public static final EntityType<FlareEntity> FLARE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE, FLARE_KEY,
            EntityType.Builder.of(FlareEntity::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f)
                    .clientTrackingRange(16)
                    .updateInterval(2)
                    .noSave()
                    .noSummon()
                    .build(FLARE_KEY));

    private OdmEntities() {
    }

    /**
     * Empty on purpose: calling it forces class initialization, which runs the three registrations
     * exactly once.
     */
    public static void init() {
    }
}
