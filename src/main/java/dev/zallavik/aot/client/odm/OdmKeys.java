/*
 * Holds the mod's key mappings as public static fields, which stay null until register runs.
 * register creates each mapping under the mod's category, with translation key
 * "key.kiwy_aot.<name>" and a default binding. A default of UNKNOWN leaves the action unbound
 * until the player assigns a key. held checks the physical state of whatever key is currently
 * bound rather than the mapping's own press state. It returns false while any screen is open.
 */
package dev.zallavik.aot.client.odm;

import com.mojang.blaze3d.platform.InputConstants;

import dev.zallavik.aot.KiwyAot;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.lwjgl.sdl.SDLMouse;

/** Mod keys, registered as Minecraft's rebindable key mappings. */
public final class OdmKeys {
    /**
     * The category is registered when the class initializes, before register creates the mappings.
     */
    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(KiwyAot.id("odm"));

    /**
     * Each field is null until register runs.
     */
    public static KeyMapping TOGGLE;
    public static KeyMapping TOGGLE_ASSIST;
    public static KeyMapping LOCK_TARGET;
    public static KeyMapping TOGGLE_AUTO_LOCK;
    public static KeyMapping HOOK;
    public static KeyMapping WALL;
    public static KeyMapping HOOK_LEFT, HOOK_RIGHT, DOUBLE_HOOK;
    public static KeyMapping HUD_LAYOUT;
    public static KeyMapping BELT_RADIAL;
    public static KeyMapping CONSUMABLES;
    public static KeyMapping PARRY;
    public static KeyMapping DODGE;

    private OdmKeys() {}

    public static void register() {
        TOGGLE = key("toggle_odm", InputConstants.Type.KEYBOARD, 13);
        TOGGLE_ASSIST =
                key("toggle_assist", InputConstants.Type.KEYBOARD, InputConstants.UNKNOWN.getValue());
        LOCK_TARGET = key("lock_target", InputConstants.Type.KEYBOARD, 25);
        TOGGLE_AUTO_LOCK = key("toggle_auto_lock",
                InputConstants.Type.KEYBOARD, InputConstants.UNKNOWN.getValue());
        HOOK = key("hook",
                InputConstants.Type.MOUSE, 3);
        WALL = key("wall", InputConstants.Type.KEYBOARD, 6);
        HOOK_LEFT = key("hook_left", InputConstants.Type.KEYBOARD, InputConstants.UNKNOWN.getValue());
        HOOK_RIGHT = key("hook_right", InputConstants.Type.KEYBOARD, InputConstants.UNKNOWN.getValue());
        DOUBLE_HOOK = key("double_hook",
                InputConstants.Type.KEYBOARD, InputConstants.UNKNOWN.getValue());
        HUD_LAYOUT = key("hud_layout", InputConstants.Type.KEYBOARD, InputConstants.UNKNOWN.getValue());
        BELT_RADIAL = key("belt_radial", InputConstants.Type.KEYBOARD, 226);
        CONSUMABLES = key("consumables", InputConstants.Type.KEYBOARD, 10);
        PARRY = key("parry", InputConstants.Type.KEYBOARD, 9);
        DODGE = key("dodge", InputConstants.Type.KEYBOARD, 27);
    }

    /**
     * Wraps a new mapping and registers it through Fabric so it appears in the controls screen.
     */
    private static KeyMapping key(String name, InputConstants.Type type, int code) {
        return KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.kiwy_aot." + name, type, code, CATEGORY));
    }

    /**
     * Reads the current binding each call, so rebinding takes effect at once. It gives false for a
     * null mapping, a missing window, an open screen or an unbound key.
     */
    public static boolean held(KeyMapping mapping) {
        Minecraft mc = Minecraft.getInstance();
        if (mapping == null || mc.getWindow() == null || mc.gui.screen() != null) return false;
        InputConstants.Key key = KeyMappingHelper.getBoundKeyOf(mapping);
        if (key.getValue() == InputConstants.UNKNOWN.getValue()) return false;
        if (key.getType() == InputConstants.Type.MOUSE) {
            // Button 1 maps to bit 0. The 1..32 check keeps the shift within an int, and the zero
            // pointers tell SDL not to return the cursor position.
            int button = key.getValue();
            // Test the button's bit in the SDL mouse state mask.
            return button > 0 && button <= 32
                    && (SDLMouse.nSDL_GetMouseState(0L, 0L) & 1 << button - 1) != 0;
        }
        // Keyboard bindings are checked by key code.
        return InputConstants.isKeyDown(key.getValue());
    }
}
