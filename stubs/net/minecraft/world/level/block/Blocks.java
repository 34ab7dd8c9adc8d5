// Stand-in for the game's Blocks (plain host stub).
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    public static final Block AIR = register("air");
    public static final Block WATER = register("water");
    public static final Block LAVA = register("lava");
    public static final Block LIGHT = register("light", LightBlock::new);
    public static final Block IRON_BARS = register("iron_bars");
    public static final Block OBSIDIAN = register("obsidian");
    public static final Block COBWEB = register("cobweb", properties -> new Block(properties.strength(4.0f).requiresCorrectToolForDrops()));
    public static final Block MAGMA_BLOCK = register("magma_block");
    public static final Block GRASS_BLOCK = register("grass_block");
    public static final Block BEDROCK = register("bedrock");
    public static final Block STONE = register("stone");
    public static final Block DIRT = register("dirt");
    public static final Block END_STONE = register("end_stone");
    public static final Block PODZOL = register("podzol");
    public static final Block MYCELIUM = register("mycelium");
    public static final Block GRAVEL = register("gravel");
    public static final Block CLAY = register("clay");
    public static final Block MUD = register("mud");
    public static final Block SNOW = register("snow");
    public static final Block SNOW_BLOCK = register("snow_block");
    public static final Block ICE = register("ice");
    public static final Block PACKED_ICE = register("packed_ice");
    public static final Block SCULK = register("sculk");
    public static final Block MOSS_BLOCK = register("moss_block");
    public static final Block CALCITE = register("calcite");
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block");
    public static final Block SULFUR = register("sulfur");
    public static final Block POTENT_SULFUR = register("potent_sulfur");
    public static final Block CINNABAR = register("cinnabar");
    public static final Block OAK_LEAVES = register("oak_leaves");

    /**
     * Every block here but cobweb and light gets default properties, so hardness is 0 and no tool
     * is needed; in the game, for example, bedrock has hardness -1 and obsidian 50.
     */
    private static Block register(String name) {
        return register(name, Block::new);
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(BlockBehaviour.Properties.of().setId(key)));
    }
}
