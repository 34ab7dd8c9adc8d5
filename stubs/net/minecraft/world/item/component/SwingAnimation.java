// Stand-in for the game's SwingAnimation (plain host stub).
package net.minecraft.world.item.component;

public final class SwingAnimation {
    public static final SwingAnimation DEFAULT = new SwingAnimation();

    private SwingAnimation() {
    }
}
