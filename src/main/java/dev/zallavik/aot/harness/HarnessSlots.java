package dev.zallavik.aot.harness;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Slot layout of the 3D-gear harness contents ({@link HarnessAccess}).
 *
 * <p>Stored items are addressed by these indices, so the order must not change.
 *
 * <ul>
 *   <li>{@link #ODM} - the ODM gear and its gas.</li>
 *   <li>{@link #LIGHT} - the harness light.</li>
 *   <li>{@link #TOOL_BELT} - the tool belt.</li>
 *   <li>{@link #UPGRADE} - harness upgrades.</li>
 *   <li>{@link #CANISTER} - the gas canister.</li>
 *   <li>{@link #LEFT_BLADES} .. {@link #RIGHT_BLADES} - the eight blade slots (4 left, 4 right).</li>
 * </ul>
 */
public final class HarnessSlots {
    public static final int ODM = 0;
    public static final int LIGHT = 1;
    public static final int TOOL_BELT = 2;
    public static final int UPGRADE = 3;
    public static final int CANISTER = 4;

    /** First blade slot of the left box; the right box starts at {@link #RIGHT_BLADES}. */
    public static final int LEFT_BLADES = 5;
    public static final int RIGHT_BLADES = 9;
    /**
     * Four slots per box (9 - 5); the right box must start directly after the left one for this to
     * hold.
     */
    public static final int BLADES_PER_BOX = RIGHT_BLADES - LEFT_BLADES;

    /** Total slot count of a harness. */
    public static final int SIZE = 5 + BLADES_PER_BOX * 2;

    // Item tags deciding which items each harness slot accepts.
    public static final TagKey<Item> LIGHTS = tag("harness_light");
    public static final TagKey<Item> TOOLS = tag("harness_tools");
    public static final TagKey<Item> BELT_TOOLS = tag("belt_tools");
    public static final TagKey<Item> UPGRADES = tag("harness_upgrades");
    public static final TagKey<Item> BLADES = tag("harness_blades");

    private HarnessSlots() {
    }

    private static TagKey<Item> tag(String name) {
        return TagKey.create(Registries.ITEM, KiwyAot.id(name));
    }

    /** Whether {@code slot} is one of the eight blade slots. */
    public static boolean isBladeSlot(int slot) {
        // Covers indices 5 through 12, i.e. both boxes; anything at or past 13 is rejected.
        return slot >= LEFT_BLADES && slot < LEFT_BLADES + 2 * BLADES_PER_BOX;
    }

    /**
     * Whether {@code stack} may be placed into {@code slot}.
     */
    public static boolean mayPlace(int slot, ItemStack stack) {
        // An empty stack is never accepted, whatever the slot.
        if (stack.isEmpty()) return false;
        final var item = stack.getItem();
        return switch (slot) {
        case ODM -> item == ModItems.ODM_GEAR;
        case LIGHT -> stack.typeHolder().is(LIGHTS);
        case TOOL_BELT -> item == ModItems.TOOL_BELT || item == ModItems.LARGE_TOOL_BELT;
        case UPGRADE -> stack.typeHolder().is(UPGRADES);
        case CANISTER -> item == ModItems.GAS_CANISTER;
        // Any index that matches none of the fixed slots and is outside the blade range, including
        // negative ones, accepts nothing.
        default -> isBladeSlot(slot) && stack.typeHolder().is(BLADES);
        };
    }
}
