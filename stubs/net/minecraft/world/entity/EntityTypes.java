// Stand-in for the game's EntityTypes (plain host stub).
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

public class EntityTypes {
    public static final EntityType<Player> PLAYER = register("player", EntityType.Builder.<Player>of(null, MobCategory.MISC).sized(0.6f, 1.8f).eyeHeight(1.62f).noSave().noSummon());
    public static final EntityType<ItemEntity> ITEM = register("item", EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
    public static final EntityType<Mob> ARMADILLO = register("armadillo", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(0.7f, 0.65f));
    public static final EntityType<Mob> BAT = register("bat", EntityType.Builder.<Mob>of(null, MobCategory.AMBIENT).sized(0.5f, 0.9f));
    public static final EntityType<Mob> BEE = register("bee", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(0.7f, 0.6f));
    public static final EntityType<Mob> BLAZE = register("blaze", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 1.8f));
    public static final EntityType<Mob> BOGGED = register("bogged", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 1.99f));
    public static final EntityType<Mob> BREEZE = register("breeze", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 1.77f));
    public static final EntityType<Mob> CAMEL = register("camel", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(1.7f, 2.375f));
    public static final EntityType<Mob> CAT = register("cat", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(0.6f, 0.7f));
    public static final EntityType<Mob> CAVE_SPIDER = register("cave_spider", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.7f, 0.5f));
    public static final EntityType<Mob> CHICKEN = register("chicken", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(0.4f, 0.7f));
    public static final EntityType<Mob> COW = register("cow", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(0.9f, 1.4f));
    public static final EntityType<Mob> CREEPER = register("creeper", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 1.7f));
    public static final EntityType<Mob> DOLPHIN = register("dolphin", EntityType.Builder.<Mob>of(null, MobCategory.WATER_CREATURE).sized(0.9f, 0.6f));
    public static final EntityType<Mob> DONKEY = register("donkey", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(1.4f, 1.5f));
    public static final EntityType<Mob> DROWNED = register("drowned", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<Mob> ELDER_GUARDIAN = register("elder_guardian", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(2.0f, 2.0f));
    public static final EntityType<Mob> ENDERMAN = register("enderman", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 2.9f));
    public static final EntityType<Mob> ENDERMITE = register("endermite", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.4f, 0.3f));
    public static final EntityType<Mob> ENDER_DRAGON = register("ender_dragon", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(16.0f, 8.0f));
    public static final EntityType<Mob> EVOKER = register("evoker", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<Mob> FOX = register("fox", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(0.6f, 0.7f));
    public static final EntityType<Mob> FROG = register("frog", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(0.5f, 0.5f));
    public static final EntityType<Mob> GHAST = register("ghast", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(4.0f, 4.0f));
    public static final EntityType<Mob> GLOW_SQUID = register("glow_squid", EntityType.Builder.<Mob>of(null, MobCategory.UNDERGROUND_WATER_CREATURE).sized(0.8f, 0.8f));
    public static final EntityType<Mob> GOAT = register("goat", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(0.9f, 1.3f));
    public static final EntityType<Mob> GUARDIAN = register("guardian", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.85f, 0.85f));
    public static final EntityType<Mob> HOGLIN = register("hoglin", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(1.4f, 1.4f));
    public static final EntityType<Mob> HORSE = register("horse", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(1.4f, 1.6f));
    public static final EntityType<Mob> HUSK = register("husk", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<Mob> ILLUSIONER = register("illusioner", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<Mob> IRON_GOLEM = register("iron_golem", EntityType.Builder.<Mob>of(null, MobCategory.MISC).sized(1.4f, 2.7f));
    public static final EntityType<Mob> LLAMA = register("llama", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(0.9f, 1.87f));
    public static final EntityType<Mob> MAGMA_CUBE = register("magma_cube", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.52f, 0.52f));
    public static final EntityType<Mob> MOOSHROOM = register("mooshroom", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(0.9f, 1.4f));
    public static final EntityType<Mob> MULE = register("mule", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(1.4f, 1.6f));
    public static final EntityType<Mob> PANDA = register("panda", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(1.3f, 1.25f));
    public static final EntityType<Mob> PARROT = register("parrot", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(0.5f, 0.9f));
    public static final EntityType<Mob> PHANTOM = register("phantom", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.9f, 0.5f));
    public static final EntityType<Mob> PIG = register("pig", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(0.9f, 0.9f));
    public static final EntityType<Mob> PIGLIN = register("piglin", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<Mob> PIGLIN_BRUTE = register("piglin_brute", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<Mob> POLAR_BEAR = register("polar_bear", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(1.4f, 1.4f));
    public static final EntityType<Mob> RABBIT = register("rabbit", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(0.4f, 0.5f));
    public static final EntityType<Mob> RAVAGER = register("ravager", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(1.95f, 2.2f));
    public static final EntityType<Mob> SHEEP = register("sheep", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(0.9f, 1.3f));
    public static final EntityType<Mob> SILVERFISH = register("silverfish", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.4f, 0.3f));
    public static final EntityType<Mob> SKELETON = register("skeleton", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 1.99f));
    public static final EntityType<Mob> SLIME = register("slime", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.52f, 0.52f));
    public static final EntityType<Mob> SNIFFER = register("sniffer", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(1.9f, 1.75f));
    public static final EntityType<Mob> SPIDER = register("spider", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(1.4f, 0.9f));
    public static final EntityType<Mob> SQUID = register("squid", EntityType.Builder.<Mob>of(null, MobCategory.WATER_CREATURE).sized(0.8f, 0.8f));
    public static final EntityType<Mob> STRAY = register("stray", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 1.99f));
    public static final EntityType<Mob> TRADER_LLAMA = register("trader_llama", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(0.9f, 1.87f));
    public static final EntityType<Mob> TURTLE = register("turtle", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(1.2f, 0.4f));
    public static final EntityType<Mob> VEX = register("vex", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.4f, 0.8f));
    public static final EntityType<Mob> VILLAGER = register("villager", EntityType.Builder.<Mob>of(null, MobCategory.MISC).sized(0.6f, 1.95f));
    public static final EntityType<Mob> VINDICATOR = register("vindicator", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<Mob> WANDERING_TRADER = register("wandering_trader", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(0.6f, 1.95f));
    public static final EntityType<Mob> WARDEN = register("warden", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.9f, 2.9f));
    public static final EntityType<Mob> WITCH = register("witch", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<Mob> WITHER = register("wither", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.9f, 3.5f));
    public static final EntityType<Mob> WITHER_SKELETON = register("wither_skeleton", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.7f, 2.4f));
    public static final EntityType<Mob> WOLF = register("wolf", EntityType.Builder.<Mob>of(null, MobCategory.CREATURE).sized(0.6f, 0.85f));
    public static final EntityType<Mob> ZOGLIN = register("zoglin", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(1.4f, 1.4f));
    public static final EntityType<Mob> ZOMBIE = register("zombie", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<Mob> ZOMBIE_VILLAGER = register("zombie_villager", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 1.95f));
    public static final EntityType<Mob> ZOMBIFIED_PIGLIN = register("zombified_piglin", EntityType.Builder.<Mob>of(null, MobCategory.MONSTER).sized(0.6f, 1.95f));

    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }
}
