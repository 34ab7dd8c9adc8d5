// Stand-in for the game's Item (plain host stub).
package net.minecraft.world.item;

import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.Level;

public class Item {
    private final ResourceKey<Item> id;
    private final int maxStackSize;
    private final DataComponentMap components;
    private final ArmorMaterial armorMaterial;
    private final ArmorType armorType;

    public Item(Properties properties) {
        this.id = properties.id;
        this.maxStackSize = properties.maxStackSize;
        this.components = new DataComponentMap(properties.components);
        this.armorMaterial = properties.armorMaterial;
        this.armorType = properties.armorType;
    }

    public ResourceKey<Item> getId() {
        return id;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public DataComponentMap components() {
        return components;
    }

    public ArmorMaterial getArmorMaterial() {
        return armorMaterial;
    }

    public ArmorType getArmorType() {
        return armorType;
    }

    /** Raises a blocking item, or puts on armor (swapping with what is worn there). */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Food and drink are never started here, unlike the game, which first begins consuming an
        // item that has a consumable component.
        ItemStack stack = player.getItemInHand(hand);
        if (stack.has(DataComponents.BLOCKS_ATTACKS)) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        if (armorType != null) {
            ItemStack worn = player.getItemBySlot(armorType.getSlot());
            player.setItemSlot(armorType.getSlot(), stack.copy());
            player.setItemInHand(hand, worn.copy());
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return stack.has(DataComponents.BLOCKS_ATTACKS) ? 72000 : 0;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return stack.has(DataComponents.BLOCKS_ATTACKS) ? ItemUseAnimation.BLOCK : ItemUseAnimation.NONE;
    }

    public boolean isBarVisible(ItemStack stack) {
        // Always hidden in this stub, while the game shows the bar whenever the stack is damaged.
        return false;
    }

    public int getBarWidth(ItemStack stack) {
        // A full bar whatever the damage, where the game shortens it as damage grows.
        return 13;
    }

    public int getBarColor(ItemStack stack) {
        return 0;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
    }

    @Override
    public String toString() {
        return id == null ? super.toString() : String.valueOf(id.location());
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private int maxStackSize = 64;
        private final DataComponentMap components = new DataComponentMap();
        private ArmorMaterial armorMaterial;
        private ArmorType armorType;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            this.armorMaterial = material;
            this.armorType = type;
            this.maxStackSize = 1;
            components.set(DataComponents.MAX_DAMAGE, type.getDurability(material.durability()));
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            // Changes nothing in this stub, while the game switches the item to its block's
            // translation key.
            return this;
        }
    }
}
