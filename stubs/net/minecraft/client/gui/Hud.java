// Stand-in for the game's Hud (plain host stub).
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;

public class Hud {
    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        if (hidden) return;
        extractItemHotbar(graphics, delta);
    }

    private void extractItemHotbar(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        Inventory inventory = mc.player.getInventory();
        int x = graphics.guiWidth() / 2 - 91;
        int y = graphics.guiHeight() - 22;
        // Plain fills stand in for the hotbar and selection sprites, and no offhand slot is drawn.
        graphics.fill(x, y, x + 182, y + 22, 0x80000000);
        int selected = inventory.getSelectedSlot();
        graphics.fill(x + selected * 20, y, x + selected * 20 + 22, y + 22, 0x80FFFFFF);
        for (int slot = 0; slot < 9; slot++) {
            graphics.item(inventory.getItem(slot), x + 3 + slot * 20, y + 3);
            graphics.itemDecorations(mc.font, inventory.getItem(slot), x + 3 + slot * 20, y + 3);
        }
    }
}
