package dev.zallavik.aot.harness;

import net.minecraft.core.NonNullList;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Vue en conteneur des 13 slots du harnais porté :
 * <ul>
 *   <li>0 — ODM</li>
 *   <li>5–8 / 9–12 — lames ODM d'un côté, un item étant une seule lame</li>
 * </ul>
 */
public class HarnessContainer extends SimpleContainer {

    private final Player owner;
    private final ItemStack harness;

    /**
     * Without an owner the container is always valid, holds nothing at first and never writes
     * back.
     */
    public HarnessContainer() {
        super(HarnessSlots.SIZE);
        this.owner = null;
        this.harness = ItemStack.EMPTY;
    }

    public HarnessContainer(Player owner) {
        super(HarnessSlots.SIZE);
        this.owner = owner;
        this.harness = HarnessAccess.harness(owner);
        NonNullList<ItemStack> items = HarnessAccess.load(harness);
        for (int i = 0; i < items.size(); i++) {
            super.setItem(i, items.get(i));
        }
    }

    // Writes the contents back into the harness while it is still worn
    @Override
    public void setChanged() {
        super.setChanged();
        // Saves only while the very same stack is still in LEGS. After a swap, edits stay here and
        // the new harness is left unchanged.
        if (owner != null && stillWorn()) {
            HarnessAccess.save(harness, getItems());
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // Only the owner may use it, and only while the harness is still worn.
        return this.owner == null || (player == owner && stillWorn());
    }

    private boolean stillWorn() {
        // This is an identity check, not equality: an equal copy of the harness does not count.
        return HarnessAccess.harness(owner) == harness;
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return HarnessSlots.mayPlace(slot, stack);
    }
}
