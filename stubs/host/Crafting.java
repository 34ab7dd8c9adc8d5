// Host stand-in: the player's crafting grid, driven by a command (/craft <recipe>) instead of mouse clicks.
package host;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Prediction;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;

/**
 * {@code /craft <recipe>} reads data/<ns>/recipe/<path>.json (crafting_shaped or crafting_shapeless),
 * puts one matching inventory stack per ingredient into a 3x3 crafting grid, and takes the result
 * through the grid's ResultSlot, which uses the ingredients up; the result goes to the inventory.
 */
final class Crafting {
    private static final class Grid extends SimpleContainer implements CraftingContainer {
        Grid() {
            super(9);
        }
    }

    private Crafting() {
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("craft").then(Commands.argument("recipe", (word) -> word)
                .executes(Crafting::craft)));
    }

    private static int craft(CommandContext<CommandSourceStack> c) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        Identifier id = Identifier.parse(c.getArgument("recipe", String.class));
        JsonObject recipe = read("data/" + id.getNamespace() + "/recipe/" + id.getPath() + ".json");
        if (recipe == null) return fail(c, "Unknown recipe: " + id);
        List<JsonElement> ingredients = new ArrayList<>();
        if (recipe.has("pattern")) {
            for (JsonElement row : recipe.getAsJsonArray("pattern")) {
                for (char key : row.getAsString().toCharArray()) {
                    ingredients.add(key == ' ' ? null : recipe.getAsJsonObject("key").get(String.valueOf(key)));
                }
            }
        } else {
            recipe.getAsJsonArray("ingredients").forEach(ingredients::add);
        }
        Inventory inventory = player.getInventory();
        Grid grid = new Grid();
        for (int cell = 0; cell < ingredients.size() && cell < 9; cell++) {
            if (ingredients.get(cell) == null) continue;
            for (int slot = 0; slot < Inventory.INVENTORY_SIZE && grid.getItem(cell).isEmpty(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                if (!matches(ingredients.get(cell), stack)) continue;
                grid.setItem(cell, stack.split(1));
                if (stack.isEmpty()) inventory.setItem(slot, ItemStack.EMPTY);
            }
            if (grid.getItem(cell).isEmpty()) {
                giveBack(player, grid);
                return fail(c, "Missing ingredients for " + id);
            }
        }
        JsonObject out = recipe.getAsJsonObject("result");
        ItemStack result = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(out.get("id").getAsString())),
                out.has("count") ? out.get("count").getAsInt() : 1);
        SimpleContainer resultContainer = new SimpleContainer(1);
        resultContainer.setItem(0, result);
        new ResultSlot(player, grid, resultContainer, 0, 124, 35).onTake(player, result);
        inventory.placeItemBackInInventory(result, Prediction.SERVER_ONLY);
        giveBack(player, grid);
        c.getSource().sendSuccess(() -> Component.literal("Crafted " + id), false);
        return 1;
    }

    /** An ingredient: an item id, a #tag, an object with "item" or "tag", or a list of these. */
    private static boolean matches(JsonElement ingredient, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (ingredient.isJsonArray()) {
            for (JsonElement option : ingredient.getAsJsonArray()) if (matches(option, stack)) return true;
            return false;
        }
        String name = ingredient.isJsonObject() ? (ingredient.getAsJsonObject().has("tag")
                ? "#" + ingredient.getAsJsonObject().get("tag").getAsString() : ingredient.getAsJsonObject().get("item").getAsString())
                : ingredient.getAsString();
        return name.startsWith("#") ? stack.is(TagKey.create(Registries.ITEM, Identifier.parse(name.substring(1))))
                : BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(Identifier.parse(name));
    }

    private static void giveBack(ServerPlayer player, Grid grid) {
        for (int cell = 0; cell < 9; cell++) {
            if (!grid.getItem(cell).isEmpty()) player.getInventory().placeItemBackInInventory(grid.getItem(cell), Prediction.SERVER_ONLY);
        }
    }

    private static JsonObject read(String path) {
        try (InputStream in = Crafting.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private static int fail(CommandContext<CommandSourceStack> c, String message) {
        c.getSource().sendFailure(Component.literal(message));
        return 0;
    }
}
