/*
 * Registers three blocks, each followed by the block entity type that may only be attached to it.
 * Everything happens in static field initializers in declaration order, so each entity type has to
 * stay below the block it names. The empty init method exists only so the initializer can trigger
 * that class loading. Blocks go through the shared register helper, while entity types go straight
 * into the block entity registry under the same id as their block.
 */
package dev.zallavik.aot;

import dev.zallavik.aot.block.GasFillingTableBlock;
import dev.zallavik.aot.block.GasFillingTableBlockEntity;
import dev.zallavik.aot.block.GasGeyserBlock;
import dev.zallavik.aot.block.GasGeyserBlockEntity;
import dev.zallavik.aot.block.GeyserRules;
import dev.zallavik.aot.block.RecoveryFlagBlock;
import dev.zallavik.aot.block.RecoveryFlagBlockEntity;

import java.util.function.Function;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** The mod's blocks: the gas geyser, the Gas Filling Table and the recovery flag, with their block entities. */
public final class ModBlocks {
    /**
     * Light follows the block state: a LEVEL of 3 emits light 6, and LEVEL 0 gives none.
     * noOcclusion keeps the block from hiding its neighbours' faces.
     */
    public static final GasGeyserBlock GAS_GEYSER = register("gas_geyser", GasGeyserBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(GeyserRules.HARDNESS, GeyserRules.BLAST_RESISTANCE)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.STONE)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(GasGeyserBlock.LEVEL) * 2)); // glows with its gas level

    /**
     * Built from the block field above, so that block is the only one allowed to hold a geyser
     * block entity.
     */
    public static final BlockEntityType<GasGeyserBlockEntity> GAS_GEYSER_ENTITY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, KiwyAot.id("gas_geyser"),
            FabricBlockEntityTypeBuilder.create(GasGeyserBlockEntity::new, GAS_GEYSER).build());

    /**
     * strength(2.5F) sets hardness and blast resistance alike to 2.5. Unlike the geyser, it does
     * not require the correct tool to drop.
     */
    public static final GasFillingTableBlock GAS_FILLING_TABLE = register("gas_filling_table",
            GasFillingTableBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F)
                    .sound(SoundType.WOOD)
                    .noOcclusion());

    /**
     * Tied to GAS_FILLING_TABLE above; GasBottleItem and GasCanisterItem detect the table by
     * checking for this entity at the clicked position.
     */
    public static final BlockEntityType<GasFillingTableBlockEntity> GAS_FILLING_TABLE_ENTITY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, KiwyAot.id("gas_filling_table"),
            FabricBlockEntityTypeBuilder.create(GasFillingTableBlockEntity::new, GAS_FILLING_TABLE).build());

    // The recovery flag: unbreakable, drops nothing and can't be pushed by pistons.
    public static final RecoveryFlagBlock RECOVERY_FLAG = register("recovery_flag",
            RecoveryFlagBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(-1.0F, 3_600_000.0F) // unbreakable
                    .noLootTable()
                    .noOcclusion()
                    .pushReaction(PushReaction.IMMOVEABLE));

    /**
     * Same pattern as the two entity types above, bound to the recovery flag block.
     */
    public static final BlockEntityType<RecoveryFlagBlockEntity> RECOVERY_FLAG_ENTITY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, KiwyAot.id("recovery_flag"),
            FabricBlockEntityTypeBuilder.create(RecoveryFlagBlockEntity::new, RECOVERY_FLAG).build());

    /**
     * Never instantiated; the class only holds registry entries.
     */
    private ModBlocks() {}

    /**
     * Builds the kiwy_aot key and stamps it into the properties before the factory runs, because
     * the block constructor reads its id from them. It then registers the result and hands it back
     * typed as the concrete block class, so fields such as GAS_GEYSER keep their subclass type.
     */
    private static <T extends Block> T register(String name, Function<BlockBehaviour.Properties, T> factory,
            BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, KiwyAot.id(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    /** Class-load hook so the registrations above run; call once from the initializer. */
    public static void init() {
    }
}
