// Stand-in for the game's Component (plain host stub).
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** The plain text: a literal's text, or a translatable's text from the lang files (its key where none has it). */
    String getString();
}
