/*
 * Fabric entry point for the mod. Loading the class registers the Titan entity type through its
 * static fields. onInitialize then calls each subsystem's init or register hook; the empty init
 * methods exist only to force their class's static registrations to run. After that it gives the
 * Titan its default attributes and hooks three command sets into command registration.
 */
package dev.zallavik.aot;

import dev.zallavik.aot.block.GeyserPlume;
import dev.zallavik.aot.command.HarnessCommands;
import dev.zallavik.aot.command.TitanCommands;
import dev.zallavik.aot.command.ZoneCommands;
import dev.zallavik.aot.end.EndBattle;
import dev.zallavik.aot.entity.TitanEntity;
import dev.zallavik.aot.entity.TitanGrab;
import dev.zallavik.aot.entity.TitanRules;
import dev.zallavik.aot.entity.TitanSpawner;
import dev.zallavik.aot.harness.HarnessComponents;
import dev.zallavik.aot.harness.HarnessLightRules;
import dev.zallavik.aot.harness.HarnessLightServer;
import dev.zallavik.aot.harness.HarnessMenus;
import dev.zallavik.aot.harness.HarnessServer;
import dev.zallavik.aot.harness.RecoveryFlagServer;
import dev.zallavik.aot.harness.StarterKitServer;
import dev.zallavik.aot.odm.OdmServer;
import dev.zallavik.aot.worldgen.GeyserWorldgen;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * Mod entry point: registers the Titan entity type and initializes every subsystem.
 */
public final class KiwyAot implements ModInitializer {
    public static final String MOD_ID = "kiwy_aot";
    /**
     * Created once and used both by the builder's build call and by the registry, so the entity
     * type carries the same kiwy_aot:titan key it is registered under.
     */
    public static final ResourceKey<EntityType<?>> TITAN_KEY = ResourceKey.create(Registries.ENTITY_TYPE, id("titan"));
    /**
     * Registered during KiwyAot's own static initialization, so it already exists before
     * onInitialize runs. The eye height is fixed at 7.2 rather than derived from the hitbox size.
     */
    public static final EntityType<TitanEntity> TITAN = Registry.register(BuiltInRegistries.ENTITY_TYPE, TITAN_KEY,
            EntityType.Builder.of(TitanEntity::new, MobCategory.MONSTER).sized(TitanEntity.BASE_WIDTH, TitanEntity.BASE_HEIGHT).eyeHeight(7.2F)
                    .clientTrackingRange(16).build(TITAN_KEY));

    /**
     * Every mod id shares the kiwy_aot namespace, e.g. id("titan") gives kiwy_aot:titan.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        ModSounds.init();
        HarnessComponents.init();
        ModBlocks.init();
        ModItems.init();
        GeyserPlume.init();
        GeyserWorldgen.init();
        OdmServer.register();
        EndBattle.register();
        HarnessMenus.init();
        HarnessServer.init();
        RecoveryFlagServer.init();
        StarterKitServer.init();
        HarnessLightRules.init();
        HarnessLightServer.init();
        TitanSpawner.init();
        TitanRules.Griefing.init();
        TitanGrab.register();
        // A living entity type needs default attributes registered before any instance is built;
        // createAttributes supplies the Titan's.
        FabricDefaultAttributeRegistry.register(TITAN, TitanEntity.createAttributes());
        // The lambda runs later, whenever the server builds its command dispatcher, not during
        // initialization.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            TitanCommands.register(dispatcher);
            HarnessCommands.register(dispatcher);
            ZoneCommands.register(dispatcher);
        });
    }
}
