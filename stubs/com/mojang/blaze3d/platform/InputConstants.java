// Stand-in for the game's InputConstants (plain host stub).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InputConstants {
    public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(-1);
    private static final Set<Integer> HELD_KEYS = new HashSet<>();

    /**
     * Reports only what setKeyDown recorded, where the game asks the window's input system.
     */
    public static boolean isKeyDown(int key) {
        return HELD_KEYS.contains(key);
    }

    public static void setKeyDown(int key, boolean down) {
        if (down) HELD_KEYS.add(key);
        else HELD_KEYS.remove(key);
    }

    /** The key an options.txt name stands for: key.keyboard.<letter or digit> (as SDL scancodes), key.mouse.<button>; else UNKNOWN. */
    public static Key getKey(String name) {
        // A name such as key.mouse.left throws NumberFormatException here, where the game maps it
        // to a button.
        if (name.startsWith("key.mouse.")) return Type.MOUSE.getOrCreate(Integer.parseInt(name.substring(10)));
        String key = name.startsWith("key.keyboard.") ? name.substring(13) : "";
        char c = key.length() == 1 ? key.charAt(0) : ' ';
        return c >= 'a' && c <= 'z' ? Type.KEYBOARD.getOrCreate(4 + c - 'a')
                : c >= '1' && c <= '9' ? Type.KEYBOARD.getOrCreate(30 + c - '1')
                : c == '0' ? Type.KEYBOARD.getOrCreate(39) : UNKNOWN;
    }

    public static enum Type {
        KEYBOARD,
        SCANCODE,
        MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }
}
