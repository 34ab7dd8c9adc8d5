/*
 * Draws the blade and gas status widgets. Both return without drawing when ODM is active, the belt
 * HUD is enabled and no screen is open. blade turns a mounted blade's spent uses into remaining
 * uses out of 50. That ratio blends the colours, shortens the tip, adds notches and sets the text
 * colour. gas draws a canister whose fill height and colour follow the given ratio. blend mixes
 * two opaque colours channel by channel.
 */
package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.harness.HarnessComponents;
import dev.zallavik.aot.harness.HarnessServer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

/** Grip and canister art is drawn in code from filled rectangles. */
final class OdmStatusArt {
    private OdmStatusArt() {}

    static void blade(GuiGraphicsExtractor g, ItemStack grip, int x, int y) {
        if (OdmClient.isActive() && BeltHud.isEnabled() && Minecraft.getInstance().gui.screen() == null) return;
        Minecraft mc = Minecraft.getInstance();
        ItemStack mounted = grip.is(ModItems.GRIP)
                ? HarnessServer.mountedBlade(grip) : ItemStack.EMPTY;
        int uses = OdmHudLayout.remaining(
                !mounted.isEmpty(), mounted.getOrDefault(HarnessComponents.BLADE_USES, 0));
        // A ratio of 1 gives the bright colours and 0 the dim ones.
        float ratio = uses / 50F;
        int steel = blend(0xFF555D68, 0xFF55EBDD, ratio);
        int shine = blend(0xFF738887, 0xFFE5FFFF, ratio);
        // The accent and text colours change at 0 uses and at 10 or fewer.
        int accent = uses == 0 ? 0xFF8C5660 : uses <= 10 ? 0xFFFFAA65 : steel;
        // An empty blade hides all 18 rows; otherwise 6 × (1 - ratio) rows are cut, truncated, so
        // 25 uses hides 3 rows and 1 use hides 5.
        int lostTip = uses == 0 ? 18 : (int) (6F * (1F - ratio));

        // Blade rows: the tip shortens as uses run out and notches appear once
        // less than three quarters remain.
        for (int row = 0; row < 18; row++) {
            // Row 0 spans columns 4..5, rows 1-2 span 3..7 and the rest span 2..7, which gives the
            // tapered tip.
            int left = row == 0 ? 4 : row < 3 ? 3 : 2;
            int right = row == 0 ? 5 : 7;
            // The dark backing, one pixel wider on each side, is drawn even on cut rows, so the
            // blade's outline stays visible.
            g.fill(x + left - 1, y + row, x + right + 1, y + row + 1, 0xB0101822);
            if (row < lostTip) continue;
            // Below 0.75 (37 uses or fewer), rows 2, 7, 12 and 17 lose their rightmost pixel.
            boolean chipped = ratio < 0.75F && row % 5 == 2;
            g.fill(x + left, y + row, x + right - (chipped ? 1 : 0), y + row + 1, steel);
            g.fill(x + left, y + row, x + left + 1, y + row + 1, shine);
            // Rows 4, 8, 12 and 16 get a darker band across the blade.
            if (row > 3 && row % 4 == 0) g.fill(x + left + 1, y + row, x + right, y + row + 1, 0xFF344A55);
        }
        g.fill(x, y + 18, x + 9, y + 21, 0xFF16212B); // guard
        g.fill(x + 1, y + 18, x + 8, y + 20, accent);
        g.fill(x + 3, y + 21, x + 6, y + 27, 0xFF17202A);
        g.fill(x + 3, y + 21, x + 5, y + 26, 0xFF8E7272);
        g.fill(x + 3, y + 26, x + 7, y + 28, 0xFFBAC5CD);
        // The small sparkle appears only above 0.75, that is at 38 uses or more.
        if (ratio > 0.75F) { g.fill(x + 9, y + 3, x + 10, y + 6, 0xFFB8FFF1); g.fill(x + 8, y + 4, x + 11, y + 5, 0xFFB8FFF1); }
        g.text(mc.font, uses + "/50", x + 13, y + 10, uses == 0 ? 0xFFFF8787 : uses <= 10 ? 0xFFFFBF77 : 0xFFD0F9F2, true);
    }

    static void gas(GuiGraphicsExtractor g, int x, int y, float ratio, String amount) {
        if (OdmClient.isActive() && BeltHud.isEnabled() && Minecraft.getInstance().gui.screen() == null) return;
        // The colour changes at 10% and at 25% of the full amount.
        int color = ratio <= 0.10F ? 0xFFFF747D : ratio <= 0.25F ? 0xFFFFBE6C : 0xFF55EBDD;
        // Canister: valve, shoulder and body; the fill rises from the bottom
        // over up to 17 rows.
        g.fill(x + 3, y, x + 8, y + 2, 0xFF15212B);
        g.fill(x + 4, y, x + 7, y + 1, 0xFFDAECED);
        g.fill(x + 4, y + 2, x + 7, y + 4, 0xFF718F9D);
        g.fill(x + 2, y + 4, x + 9, y + 6, 0xFF9CB5C2);
        g.fill(x + 1, y + 6, x + 10, y + 25, 0xFF15212B); // metal outline
        g.fill(x + 2, y + 6, x + 9, y + 25, 0xFF30414D);
        g.fill(x + 3, y + 7, x + 8, y + 24, 0xFF101C27);
        // Any positive ratio shows at least one row: 0.02 rounds to 0 and becomes 1, while 0.5
        // gives 9 of 17 rows.
        int level = ratio > 0 ? Math.max(1, Math.round(17F * ratio)) : 0;
        if (level > 0) {
            g.fill(x + 3, y + 24 - level, x + 8, y + 24, color);
            // The left column of the fill is blended 45% toward white as a highlight.
            g.fill(x + 3, y + 24 - level, x + 4, y + 24, blend(color, 0xFFE9FFFF, 0.45F));
        }
        // Scale ticks on the glass.
        for (int row = 10; row < 24; row += 4) g.fill(x + 7, y + row, x + 9, y + row + 1, 0xFF526574);
        g.fill(x + 2, y + 25, x + 9, y + 27, 0xFF9CB5C2);
        g.fill(x + 3, y + 27, x + 8, y + 28, 0xFF15212B);
        g.text(Minecraft.getInstance().font, amount, x + 13, y + 10, color, true);
    }

    /**
     * Interpolates each channel linearly, with alpha forced opaque. At 0.5, channels 85 and 235
     * give 160.
     */
    private static int blend(int dim, int bright, float amount) {
        int red = Math.round((dim >> 16 & 255) * (1F - amount) + (bright >> 16 & 255) * amount);
        int green = Math.round((dim >> 8 & 255) * (1F - amount) + (bright >> 8 & 255) * amount);
        int blue = Math.round((dim & 255) * (1F - amount) + (bright & 255) * amount);
        return 0xFF000000 | red << 16 | green << 8 | blue;
    }
}
