// Stand-in for the game's ItemStackRenderState (plain host stub).
package net.minecraft.client.renderer.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** The item an item model was resolved for, in which display context, and the model it chose. */
public class ItemStackRenderState {
    public ItemStack stack = ItemStack.EMPTY;
    public ItemDisplayContext displayContext;
    /** The model picked from the item's model definition; null without a definition. */
    public Identifier model;
    /** Each property read on the way, as {@code id=value}. */
    public final List<String> properties = new ArrayList<>();

    /** The choice as one line: {@code kiwy_aot:gas_level=0.50 -> kiwy_aot:item/gas_canister_half}. */
    public String describe() {
        if (model == null) return "";
        return (properties.isEmpty() ? "" : String.join(" ", properties) + " ") + "-> " + model;
    }
}
