/*
 * Sorts eligible consumables for quick selection. group merges stacks with the same item and
 * components into one entry with a summed count. It then sorts by priority, lowest first, with a
 * string key breaking ties, and topSix keeps the first six. Priorities: potions with healing or
 * regeneration 0, golden apples 1, other foods 10000 minus nutrition, everything else 500.
 */
package dev.zallavik.aot.odm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;

/** Pure food UX grouping and priority. */
public final class ConsumableCatalog {
    /**
     * The constructor stores a one-count copy and the accessor returns a fresh copy, so callers
     * cannot alter a stored stack. group reads the field directly to avoid that copy.
     */
    public record Entry(ItemStack stack, int count, int priority, String stableKey) {
        public Entry { stack = stack.copyWithCount(1); }
        public ItemStack stack() { return stack.copy(); }
    }

    private ConsumableCatalog() {}

    /** Food needs both FOOD and CONSUMABLE; other consumables count only for potions, honey and milk. */
    public static boolean eligible(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.has(DataComponents.FOOD) && stack.has(DataComponents.CONSUMABLE)) {
            return true;
        }
        // Consumables without FOOD qualify only as potions, honey bottles or milk buckets.
        return stack.has(DataComponents.CONSUMABLE)
                && (stack.is(Items.POTION) || stack.is(Items.HONEY_BOTTLE)
                || stack.is(Items.MILK_BUCKET));
    }

    public static List<Entry> group(Iterable<ItemStack> stacks) {
        List<Entry> groups = new ArrayList<>();
        for (ItemStack source : stacks) {
            if (!eligible(source)) continue;
            // A linear search finds a matching group, so identical stacks merge wherever they sit
            // in the input.
            int index = -1;
            for (int i = 0; i < groups.size(); i++) {
                if (ItemStack.isSameItemSameComponents(groups.get(i).stack, source)) {
                    index = i;
                    break;
                }
            }
            if (index < 0) groups.add(entry(source, source.getCount()));
            else {
                Entry old = groups.get(index);
                // A merged entry keeps the first stack's priority and key; only the count grows.
                groups.set(index, new Entry(old.stack, old.count + source.getCount(),
                        old.priority, old.stableKey));
            }
        }
        // Stacks with equal priority, such as two foods of the same nutrition, are ordered by the
        // registry-and-components key, so the order does not depend on input order.
        groups.sort(Comparator.comparingInt(Entry::priority)
                .thenComparing(Entry::stableKey));
        return List.copyOf(groups);
    }

    public static List<Entry> topSix(Iterable<ItemStack> stacks) {
        return group(stacks).stream().limit(6).toList();
    }

    private static Entry entry(ItemStack stack, int count) {
        int priority;
        if (stack.is(Items.POTION) && healingPotion(stack)) {
            priority = 0;
        } else if (stack.is(Items.GOLDEN_APPLE) || stack.is(Items.ENCHANTED_GOLDEN_APPLE)) {
            priority = 1;
        } else if (stack.has(DataComponents.FOOD)) {
            // Nutrition 6 gives 9994 and nutrition 2 gives 9998, so richer food sorts first. Any
            // food with nutrition below 9500 sorts after the 500 of non-food consumables.
            priority = 10_000 - stack.get(DataComponents.FOOD).nutrition();
        } else {
            priority = 500;
        }
        String key = BuiltInRegistries.ITEM.getKey(stack.getItem()) + "|"
                + stack.getComponents();
        return new Entry(stack, count, priority, key);
    }

    private static boolean healingPotion(ItemStack stack) {
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        // A potion without potion contents is never treated as healing.
        if (contents == null) return false;
        for (MobEffectInstance effect : contents.getAllEffects()) {
            if (effect.getEffect().is(MobEffects.INSTANT_HEALTH)
                    || effect.getEffect().is(MobEffects.REGENERATION)) return true;
        }
        return false;
    }
}
