/*
 * Registers every item in static field order when the class loads, each through the register
 * helper under a kiwy_aot id. The harness is leggings armour that copies every iron stat but
 * points at its own equipment asset. Each gas bottle tier is a GasBottleItem built from a capacity
 * and an empty container declared earlier, so the empty containers must stay above the tiers.
 * TAB_ORDER then lists the items and the creative tab builds its contents from it, so a new item
 * appears in the tab only once it is added there.
 */
package dev.zallavik.aot;

import dev.zallavik.aot.odm.FlareGunItem;
import dev.zallavik.aot.odm.GripItem;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

/**
 * The mod's items: the ODM harness and tool belts, the grip and blades, the gas vessels,
 * the flare gun and flares, misc items, and the creative tab listing them.
 */
public final class ModItems {
    /** The harness's equipment asset. */
    public static final ResourceKey<EquipmentAsset> HARNESS_ASSET =
            ResourceKey.create(EquipmentAssets.ROOT_ID, KiwyAot.id("odm_harness"));

    /** The harness material: iron-tier stats with the harness's own equipment asset. */
    public static final ArmorMaterial HARNESS_MATERIAL = new ArmorMaterial(
            ArmorMaterials.IRON.durability(),
            ArmorMaterials.IRON.defense(),
            ArmorMaterials.IRON.enchantmentValue(),
            ArmorMaterials.IRON.equipSound(),
            ArmorMaterials.IRON.toughness(),
            ArmorMaterials.IRON.knockbackResistance(),
            ArmorMaterials.IRON.repairIngredient(),
            HARNESS_ASSET);

    /** Worn in the leggings slot. */
    public static final Item ODM_HARNESS = register("odm_harness", Item::new,
            new Item.Properties().humanoidArmor(HARNESS_MATERIAL, ArmorType.LEGGINGS));

    /**
     * A plain item limited to one per stack, and also the creative tab's icon.
     */
    public static final Item ODM_GEAR = register("odm_gear", Item::new,
            new Item.Properties().stacksTo(1));
    /**
     * A plain Item with no behaviour of its own here, limited to one per stack.
     */
    public static final Item TOOL_BELT = register("tool_belt", Item::new,
            new Item.Properties().stacksTo(1));
    /**
     * Built like the tool belt: a plain item stacking to 1.
     */
    public static final Item LARGE_TOOL_BELT = register("large_tool_belt", Item::new,
            new Item.Properties().stacksTo(1));

    // --- combat set ---
    // The Grip blocks attacks through vanilla's blocks-attacks component: instant raise, 90% damage
    // reduction, and the item takes no damage from blocking.
    public static final Item GRIP = register("grip", GripItem::new,
            new Item.Properties().stacksTo(2)
                    .component(DataComponents.BLOCKS_ATTACKS, new BlocksAttacks(
                            0.0F, // instant raise
                            1.0F,
                            List.of(new BlocksAttacks.DamageReduction(
                                    90.0F,
                                    Optional.empty(),
                                    0.0F,
                                    0.9F)),
                            new BlocksAttacks.ItemDamageFunction(Float.MAX_VALUE, 0.0F, 0.0F),
                            Optional.empty(),
                            Optional.of(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(ModSounds.BLADE_SCRAPE)),
                            Optional.empty())));

    // --- the blade's wear stages ---
    public static final Item BLADE_NEW = register("blade_new", Item::new, new Item.Properties().stacksTo(16));
    /**
     * Each wear stage is a separate plain item stacking to 16, so blades in different stages never
     * stack with one another.
     */
    public static final Item BLADE_CHIPPED = register("blade_chipped", Item::new, new Item.Properties().stacksTo(16));
    public static final Item BLADE_CRACKED = register("blade_cracked", Item::new, new Item.Properties().stacksTo(16));
    public static final Item BLADE_BROKEN = register("blade_broken", Item::new, new Item.Properties().stacksTo(16));

    // --- the gas loop: canister, empty bottles and filled gas bottles ---
    public static final Item GAS_CANISTER = register("gas_canister", GasCanisterItem::new,
            new Item.Properties().stacksTo(1));
    // Empty containers; each gas bottle tier names its own (glass uses the vanilla glass bottle).
    public static final Item COPPER_BOTTLE = register("copper_bottle", Item::new,
            new Item.Properties().stacksTo(16));
    /**
     * GAS_BOTTLE_IRON below names this as its empty container. Like the copper and diamond
     * containers, it must be declared before the tier that refers to it.
     */
    public static final Item IRON_BOTTLE = register("iron_bottle", Item::new,
            new Item.Properties().stacksTo(16));
    public static final Item DIAMOND_BOTTLE = register("diamond_bottle", Item::new,
            new Item.Properties().stacksTo(16));
    /**
     * Glass tier: 75 gas, with the vanilla glass bottle as its empty container. Its gauge width is
     * round(13 × gas / 75), so 30 gas gives a width of 5 out of 13, and the bar shows only below
     * 75.
     */
    public static final Item GAS_BOTTLE_GLASS = register("gas_bottle_glass",
            properties -> new GasBottleItem(properties, 75, Items.GLASS_BOTTLE),
            new Item.Properties().stacksTo(16));
    /**
     * Copper tier: 100 gas. At 50 gas the gauge width is round(6.5) = 7, and the tooltip is given
     * 50 and 100.
     */
    public static final Item GAS_BOTTLE_COPPER = register("gas_bottle_copper",
            properties -> new GasBottleItem(properties, 100, COPPER_BOTTLE),
            new Item.Properties().stacksTo(16));
    /**
     * Iron tier: 150 gas, emptying into IRON_BOTTLE. The capacity is also the default when a stack
     * lacks the gas component, so such a bottle reads 150.
     */
    public static final Item GAS_BOTTLE_IRON = register("gas_bottle_iron",
            properties -> new GasBottleItem(properties, 150, IRON_BOTTLE),
            new Item.Properties().stacksTo(16));
    /**
     * Diamond tier: 250 gas, the largest. GasBottleItem.gas clamps any stored value above 250 down
     * to 250.
     */
    public static final Item GAS_BOTTLE_DIAMOND = register("gas_bottle_diamond",
            properties -> new GasBottleItem(properties, 250, DIAMOND_BOTTLE),
            new Item.Properties().stacksTo(16));

    // --- the flare gun and its flares ---
    public static final Item FLARE_GUN = register("flare_gun", FlareGunItem::new,
            new Item.Properties().stacksTo(1));
    /**
     * Green flare: a plain item stacking to 16; the red and black flares below are built the same
     * way.
     */
    public static final Item FLARE_GREEN = register("flare_green", Item::new,
            new Item.Properties().stacksTo(16));
    public static final Item FLARE_RED = register("flare_red", Item::new,
            new Item.Properties().stacksTo(16));
    public static final Item FLARE_BLACK = register("flare_black", Item::new,
            new Item.Properties().stacksTo(16));

    // --- misc ---
    public static final Item TITAN_SAMPLE = register("titan_sample", Item::new, new Item.Properties().stacksTo(16));

    // --- block items ---
    public static final Item GAS_FILLING_TABLE = register("gas_filling_table",
            properties -> new BlockItem(ModBlocks.GAS_FILLING_TABLE, properties),
            new Item.Properties().useBlockDescriptionPrefix());

    // Order of the items in the creative tab.
    private static final List<Item> TAB_ORDER = List.of(
            // harness and gear
            ODM_HARNESS, ODM_GEAR, TOOL_BELT, LARGE_TOOL_BELT, GRIP,
            // blades
            BLADE_NEW, BLADE_CHIPPED, BLADE_CRACKED, BLADE_BROKEN,
            // equipment
            GAS_CANISTER, COPPER_BOTTLE, IRON_BOTTLE, DIAMOND_BOTTLE,
            GAS_BOTTLE_GLASS, GAS_BOTTLE_COPPER, GAS_BOTTLE_IRON, GAS_BOTTLE_DIAMOND,
            GAS_FILLING_TABLE,
            FLARE_GUN, FLARE_GREEN, FLARE_RED, FLARE_BLACK,
            // misc
            TITAN_SAMPLE);

    /**
     * Registered as kiwy_aot:main. The icon supplier builds a fresh ODM gear stack, and the
     * display callback passes the TAB_ORDER entries one by one, so the tab shows them in that
     * list's order.
     */
    public static final CreativeModeTab TAB = Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB,
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, KiwyAot.id("main")),
            FabricCreativeModeTab.builder()
                    .icon(() -> new ItemStack(ODM_GEAR))
                    .title(Component.translatable("itemGroup.kiwy_aot"))
                    .displayItems((params, output) -> TAB_ORDER.forEach(output::accept))
                    .build());

    /**
     * Holder class; no instances.
     */
    private ModItems() {}

    /**
     * Same pattern as block registration: the item id is set on the properties before the factory
     * builds the item. The result comes back as plain Item, so fields like GRIP and GAS_CANISTER
     * are typed Item and need a cast to reach their subclass methods.
     */
    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, KiwyAot.id(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }

    /** Class-load hook so the registrations above run; call once from the initializer. */
    public static void init() {
    }
}
