// Stand-in for the game's GuiRenderState (plain host stub).
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiRenderState {
    public final List<GuiElementRenderState> guiElements = new ArrayList<>();

    public void addGuiElement(GuiElementRenderState element) {
        guiElements.add(element);
    }
}
