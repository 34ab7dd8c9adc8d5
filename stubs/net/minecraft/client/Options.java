// Stand-in for the game's Options (plain host stub).
package net.minecraft.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyUp = key("key.forward", 26, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyLeft = key("key.left", 4, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyDown = key("key.back", 22, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyRight = key("key.right", 7, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyJump = key("key.jump", 44, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyShift = key("key.sneak", 225, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keySprint = key("key.sprint", 224, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyAttack =
            new KeyMapping("key.attack", InputConstants.Type.MOUSE, 1, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyUse =
            new KeyMapping("key.use", InputConstants.Type.MOUSE, 3, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyDrop = key("key.drop", 20, KeyMapping.Category.INVENTORY);
    public final KeyMapping keySwapOffhand = key("key.swapOffhand", 9, KeyMapping.Category.INVENTORY);
    public final KeyMapping keyTogglePerspective = key("key.togglePerspective", 62, KeyMapping.Category.MISC);
    /**
     * Only these twelve mappings and the nine hotbar keys exist; the game's inventory, chat and
     * other mappings are absent.
     */
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>(1.0);
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>(1.0);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public Options() {
        for (int i = 0; i < 9; i++) {
            keyHotbarSlots[i] = key("key.hotbar." + (i + 1), 30 + i, KeyMapping.Category.INVENTORY);
        }
    }

    private static KeyMapping key(String name, int code, KeyMapping.Category category) {
        return new KeyMapping(name, InputConstants.Type.KEYBOARD, code, category);
    }

    /** Every vanilla key mapping, for the host's key input. */
    public List<KeyMapping> all() {
        List<KeyMapping> all = new ArrayList<>(List.of(keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint,
                keyAttack, keyUse, keyDrop, keySwapOffhand, keyTogglePerspective));
        all.addAll(List.of(keyHotbarSlots));
        return all;
    }

    /** Reads the player's key bindings from the game folder's options.txt (lines {@code key_<mapping>:<key name>}), if there is one. */
    public void load(Path file, List<KeyMapping> modMappings) throws IOException {
        if (!Files.exists(file)) return;
        List<KeyMapping> mappings = new ArrayList<>(all());
        mappings.addAll(modMappings);
        // Only lines naming a known mapping take effect; every other option in the file is
        // ignored, where the game loads them all.
        for (String line : Files.readAllLines(file)) {
            int colon = line.lastIndexOf(':');
            for (KeyMapping mapping : mappings) {
                if (colon > 0 && line.substring(0, colon).equals("key_" + mapping.getName())) {
                    mapping.setKey(InputConstants.getKey(line.substring(colon + 1).strip()));
                }
            }
        }
    }

    public OptionInstance<Double> screenEffectScale() {
        return screenEffectScale;
    }

    public OptionInstance<Double> fovEffectScale() {
        return fovEffectScale;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
