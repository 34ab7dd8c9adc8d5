// Stand-in for the game's Font (plain host stub).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /** Every glyph is drawn 5 pixels wide plus 1 pixel of spacing. */
    private static final int GLYPH_ADVANCE = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * GLYPH_ADVANCE;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
