// Stand-in for the game's ItemModelResolver (plain host stub).
package net.minecraft.client.renderer.item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperties;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Picks an item's model from its definition {@code assets/<ns>/items/<id>.json} on the class path. */
public class ItemModelResolver {
    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context,
                                LivingEntity entity) {
        updateForTopItem(state, stack, context, entity.level(), entity, entity.getId() + context.ordinal());
    }

    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context,
                                 Level level, ItemOwner owner, int seed) {
        state.stack = stack;
        state.displayContext = context;
        state.model = null;
        state.properties.clear();
        if (stack.isEmpty()) return;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The definition is read from the class path on every call, keyed by the item's registry
        // id; the game instead resolves baked models looked up through the stack's item model
        // component.
        String path = "assets/" + id.getNamespace() + "/items/" + id.getPath() + ".json";
        try (InputStream in = ItemModelResolver.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject definition = JsonParser.parseReader(reader).getAsJsonObject();
                state.model = select(definition.getAsJsonObject("model"), state, stack,
                        level instanceof ClientLevel client ? client : null, owner, seed);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Item model " + path + ": " + e.getMessage(), e);
        }
    }

    /** A plain model names its model; a range select reads its property and takes the highest threshold reached. */
    private static Identifier select(JsonObject model, ItemStackRenderState state, ItemStack stack,
                                     ClientLevel level, ItemOwner owner, int seed) {
        if (model == null) return null;
        // Only plain model and range select types are handled here, and any other type leaves a
        // null model, while the game also handles composite, condition, select and special item
        // models.
        switch (Identifier.parse(model.get("type").getAsString()).toString()) {
            case "minecraft:model" -> {
                return Identifier.parse(model.get("model").getAsString());
            }
            case "minecraft:range_select" -> {
                RangeSelectItemModelProperty property = RangeSelectItemModelProperties.MAP_CODEC.decode(model);
                float value = property.get(stack, level, owner, seed);
                state.properties.add(model.get("property").getAsString() + "=" + String.format(Locale.ROOT, "%.2f", value));
                float scaled = value * (model.has("scale") ? model.get("scale").getAsFloat() : 1.0F);
                JsonObject chosen = model.getAsJsonObject("fallback");
                float best = Float.NEGATIVE_INFINITY;
                for (var element : model.getAsJsonArray("entries")) {
                    JsonObject entry = element.getAsJsonObject();
                    float threshold = entry.get("threshold").getAsFloat();
                    if (threshold <= scaled && threshold > best) {
                        best = threshold;
                        chosen = entry.getAsJsonObject("model");
                    }
                }
                return select(chosen, state, stack, level, owner, seed);
            }
            default -> {
                return null;
            }
        }
    }
}
