// Stand-in for the mod loader's HudElementRegistry (host API, small working replacement).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

/** The HUD layers in drawing order: the game's own (drawing nothing here) and those the mods add. */
public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        for (Identifier id : List.of(VanillaHudElements.HEALTH_BAR, VanillaHudElements.ARMOR_BAR,
                VanillaHudElements.FOOD_BAR, VanillaHudElements.AIR_BAR, VanillaHudElements.MOUNT_HEALTH,
                VanillaHudElements.INFO_BAR, VanillaHudElements.EXPERIENCE_LEVEL,
                VanillaHudElements.HELD_ITEM_TOOLTIP, VanillaHudElements.OVERLAY_MESSAGE)) {
            // The game's own layers draw nothing in this stub, unlike Fabric, where each of them
            // draws its matching part of the vanilla HUD.
            ELEMENTS.put(id, (graphics, delta) -> {
            });
        }
    }

    private HudElementRegistry() {
    }

    public static void addFirst(Identifier id, HudElement element) {
        checkNew(id);
        Map<Identifier, HudElement> rest = new LinkedHashMap<>(ELEMENTS);
        ELEMENTS.clear();
        ELEMENTS.put(id, element);
        ELEMENTS.putAll(rest);
    }

    public static void addLast(Identifier id, HudElement element) {
        checkNew(id);
        ELEMENTS.put(id, element);
    }

    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        HudElement original = ELEMENTS.get(id);
        if (original == null) throw new IllegalArgumentException("No HUD element " + id);
        ELEMENTS.put(id, replacer.apply(original));
    }

    /** The layers in drawing order, for the host's HUD pass. */
    public static List<HudElement> elements() {
        return new ArrayList<>(ELEMENTS.values());
    }

    private static void checkNew(Identifier id) {
        if (ELEMENTS.containsKey(id)) throw new IllegalArgumentException("HUD element already registered: " + id);
    }
}
