// Stand-in for the game's MouseHandler (plain host stub).
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;
    private double accumulatedDX;
    private double accumulatedDY;
    private boolean mouseGrabbed = true;

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    public void setMouseGrabbed(boolean grabbed) {
        this.mouseGrabbed = grabbed;
    }

    public void onMove(long window, double x, double y, double dx, double dy) {
        xpos = x;
        ypos = y;
        if (mouseGrabbed) {
            accumulatedDX += dx;
            accumulatedDY += dy;
        }
    }

    public void turnPlayer(double time) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mouseGrabbed) {
            // Raw summed deltas, without the sensitivity, smoothing or inversion the game applies.
            mc.player.turn(accumulatedDX, accumulatedDY);
        }
        accumulatedDX = 0;
        accumulatedDY = 0;
    }

    public void onScroll(long window, double horizontal, double vertical) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || vertical == 0) return;
        var inventory = mc.player.getInventory();
        int step = vertical > 0 ? -1 : 1;
        inventory.setSelectedSlot(Math.floorMod(inventory.getSelectedSlot() + step, 9));
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }
}
