// Stand-in for the game's Gui (plain host stub).
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    private Screen screen;

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen next) {
        // Null only closes the screen; the game may show a title or death screen instead.
        Screen old = screen;
        screen = next;
        if (old != null && old != next) old.removed();
        Minecraft mc = Minecraft.getInstance();
        mc.mouseHandler.setMouseGrabbed(next == null);
        if (next != null) {
            Window window = mc.getWindow();
            next.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
