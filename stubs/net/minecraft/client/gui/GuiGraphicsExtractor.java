// Stand-in for the game's GuiGraphicsExtractor (plain host stub).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/** Records each drawing call, in GUI pixels after the pose, as one line of text. */
public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final GuiRenderState guiRenderState;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> drawn = new ArrayList<>();
    private Component tooltip;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight, GuiRenderState guiRenderState) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.guiRenderState = guiRenderState;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public List<String> drawn() {
        return drawn;
    }

    public Component tooltip() {
        return tooltip;
    }

    public void nextStratum() {
        drawn.add("stratum");
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        drawn.add("fill " + corners(x0, y0, x1, y1) + " " + hex(color));
    }

    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        drawn.add("blit " + texture + " " + corners(x0, y0, x1, y1)
                + " uv " + u0 + "," + v0 + " " + u1 + "," + v1);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add("text \"" + text + "\" " + point(x, y) + " " + hex(color) + (shadow ? " shadow" : ""));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        drawn.add("item " + stack + " " + point(x, y));
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip = text;
        drawn.add("tooltip \"" + text.getString() + "\" " + point(x, y));
    }

    private String corners(int x0, int y0, int x1, int y1) {
        return point(Math.min(x0, x1), Math.min(y0, y1)) + " " + point(Math.max(x0, x1), Math.max(y0, y1));
    }

    private String point(int x, int y) {
        Vector2f p = pose.transformPosition(new Vector2f(x, y));
        return Math.round(p.x) + "," + Math.round(p.y);
    }

    private static String hex(int color) {
        return String.format("#%08X", color);
    }
}
