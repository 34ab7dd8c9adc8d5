// Stand-in for the game's GuiGraphicsExtractor (plain host stub).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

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

    /**
     * The font is unused; only the pose-transformed point, color and shadow flag are recorded.
     */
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
        Minecraft minecraft = Minecraft.getInstance();
        ItemStackRenderState state = new ItemStackRenderState();
        minecraft.getItemModelResolver().updateForTopItem(state, stack, ItemDisplayContext.GUI, minecraft.level,
                minecraft.player, 0);
        String model = state.describe();
        drawn.add("item " + stack + " " + point(x, y) + (model.isEmpty() ? "" : " " + model));
    }

    /** The stack's count (above 1) and its item bar, as the inventory draws them over a slot. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        // No cooldown overlay is recorded, though the game draws one over the slot as well.
        if (stack.isEmpty()) return;
        if (stack.getCount() > 1) {
            String count = String.valueOf(stack.getCount());
            text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
        }
        if (stack.getItem().isBarVisible(stack)) {
            fill(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            fill(x + 2, y + 13, x + 2 + stack.getItem().getBarWidth(stack), y + 14, 0xFF000000 | stack.getItem().getBarColor(stack));
        }
    }

    /** The stack's tooltip lines (its name, then what its item adds), one under another. */
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        Minecraft minecraft = Minecraft.getInstance();
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player, TooltipFlag.NORMAL);
        tooltip = lines.getFirst();
        // Lines are recorded at once, in drawing order, 10 pixels apart; the game defers tooltips
        // to the end of the frame and draws a background.
        for (int i = 0; i < lines.size(); i++) drawn.add("tooltip \"" + lines.get(i).getString() + "\" " + point(x, y + i * 10));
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
