// Stand-in for the game's AbstractContainerScreen (plain host stub).
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected Slot hoveredSlot;
    private Slot clickedSlot;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        extractBackground(graphics, mouseX, mouseY, a);
        super.extractRenderState(graphics, mouseX, mouseY, a);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
            if (mouseX >= leftPos + slot.x && mouseX < leftPos + slot.x + 16
                    && mouseY >= topPos + slot.y && mouseY < topPos + slot.y + 16) {
                hoveredSlot = slot;
            }
        }
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
        // The carried stack is not drawn at the cursor here, unlike in the game's screen.
        if (hoveredSlot != null && hoveredSlot.hasItem() && menu.getCarried().isEmpty()) {
            graphics.setTooltipForNextFrame(font, hoveredSlot.getItem(), mouseX, mouseY);
        }
    }

    /** The active slot under the mouse, or null. */
    private Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && mouseX >= leftPos + slot.x && mouseX < leftPos + slot.x + 16
                    && mouseY >= topPos + slot.y && mouseY < topPos + slot.y + 16) return slot;
        }
        return null;
    }

    /** A click on a slot (shift-click while the shift key is held). */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        clickedSlot = slotAt(event.x(), event.y());
        // A click outside every slot does nothing here, whereas the game's screen throws the
        // carried stack out when the click is outside the window.
        if (clickedSlot == null) return false;
        boolean shift = InputConstants.isKeyDown(Minecraft.getInstance().options.keyShift.getKey().getValue());
        // doubleClick is ignored here, whereas the game's screen turns a double click into a
        // collect-all click.
        slotClicked(clickedSlot, event.button(), shift ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        return true;
    }

    /** Releasing a carried stack over another slot than the one clicked puts it down there. */
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        Slot slot = slotAt(event.x(), event.y());
        if (slot != null && clickedSlot != null && slot != clickedSlot && !menu.getCarried().isEmpty()) {
            slotClicked(slot, event.button(), ClickType.PICKUP);
        }
        clickedSlot = null;
        return slot != null;
    }

    /** The click acts on the client's menu and, as the game's click packet would, on the server's. */
    protected void slotClicked(Slot slot, int button, ClickType type) {
        // The slot must not be null here, whereas the game's method takes a null slot as a click
        // outside.
        menu.clicked(slot.index, button, type, Minecraft.getInstance().player);
        ServerPlayer server = ClientPlayNetworking.connection;
        if (server != null && server.containerMenu.containerId == menu.containerId) {
            server.containerMenu.clicked(slot.index, button, type, server);
        }
    }

    /** Closing the screen closes its menu, here and, as the game's close packet would, on the server. */
    @Override
    public void removed() {
        Player player = Minecraft.getInstance().player;
        if (player != null && player.containerMenu == menu) {
            menu.removed(player);
            player.containerMenu = player.inventoryMenu;
        }
        ServerPlayer server = ClientPlayNetworking.connection;
        if (server != null && server.containerMenu.containerId == menu.containerId) server.doCloseContainer();
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
