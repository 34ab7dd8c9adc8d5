/*
 * Registers the harness menu type under the mod's "harness" id. The menu is built with
 * HarnessMenu's two-argument constructor, which uses an empty HarnessContainer and BeltContainer.
 * init() only forces this registration to run.
 */
package dev.zallavik.aot.harness;

import dev.zallavik.aot.KiwyAot;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;

public final class HarnessMenus {

    public static final MenuType<HarnessMenu> HARNESS = Registry.register(
            BuiltInRegistries.MENU,
            KiwyAot.id("harness"),
            new MenuType<>(HarnessMenu::new, FeatureFlags.VANILLA_SET)
    );

    private HarnessMenus() {
    }

    public static void init() {
    }
}
