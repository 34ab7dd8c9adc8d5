// Stand-in for the game's Items (plain host stub).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Consumable;

/**
 * Every entry is a plain Item; the game uses subclasses such as PotionItem, TridentItem and
 * ShearsItem, and its shears also carry durability and a tool component, which are absent here.
 */
public class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", food(4, 9.6F, true));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item.Properties());
    public static final Item GOLDEN_APPLE = register("golden_apple", food(4, 9.6F, true));
    public static final Item HONEY_BOTTLE = register("honey_bottle", food(6, 1.2F, true).stacksTo(16));
    public static final Item MILK_BUCKET = register("milk_bucket",
            new Item.Properties().stacksTo(1).component(DataComponents.CONSUMABLE, new Consumable()));
    public static final Item POTION = register("potion",
            new Item.Properties().stacksTo(1).component(DataComponents.CONSUMABLE, new Consumable()));
    public static final Item SHEARS = register("shears", new Item.Properties().stacksTo(1));
    public static final Item STRING = register("string", new Item.Properties());
    public static final Item TORCH = register("torch", new Item.Properties());
    public static final Item TRIDENT = register("trident",
            new Item.Properties().stacksTo(1).component(DataComponents.MAX_DAMAGE, 250));

    private static Item.Properties food(int nutrition, float saturation, boolean canAlwaysEat) {
        return new Item.Properties().component(DataComponents.FOOD, new FoodProperties(nutrition, saturation, canAlwaysEat))
                .component(DataComponents.CONSUMABLE, new Consumable());
    }

    private static Item register(String name, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties.setId(key)));
    }
}
