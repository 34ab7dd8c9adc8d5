// Stand-in for the game's ItemStack (plain host stub).
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::toJson, ItemStack::fromJson);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_UNTRUSTED_STREAM_CODEC =
            StreamCodec.of(ItemStack::write, ItemStack::read);

    private final Item item;
    private int count;
    private final DataComponentMap components;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this(item, count, item == null ? new DataComponentMap() : new DataComponentMap(item.components()));
    }

    private ItemStack(Item item, int count, DataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> typeHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem());
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return typeHolder().is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        setCount(count - amount);
    }

    public int getMaxStackSize() {
        // Reads the item's default size and ignores any max stack size component on the stack,
        // unlike the game, which reads that component.
        return getItem().getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new DataComponentMap(components));
    }

    public ItemStack copyWithCount(int newCount) {
        ItemStack copy = copy();
        copy.setCount(newCount);
        return copy;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public DataComponentMap getComponents() {
        return components;
    }

    public boolean has(DataComponentType<?> type) {
        return components.has(type);
    }

    public <T> T get(DataComponentType<? extends T> type) {
        return components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = components.get(type);
        return value == null ? fallback : value;
    }

    public <T> T set(DataComponentType<T> type, T value) {
        return this == EMPTY ? null : components.set(type, value);
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        return this == EMPTY ? null : components.remove(type);
    }

    public boolean isDamageableItem() {
        // Any positive max damage counts here, while the game also needs a damage component and no
        // unbreakable component.
        return getMaxDamage() > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        // Returns the stored damage unclamped, where the game clamps it between zero and the max
        // damage.
        return getOrDefault(DataComponents.DAMAGE, 0);
    }

    /** The item's name, then the lines its item adds. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        Identifier id = BuiltInRegistries.ITEM.getKey(getItem());
        lines.add(Component.translatable((getItem() instanceof BlockItem ? "block." : "item.") + id.getNamespace() + "." + id.getPath()));
        // Only the name and the item's own lines, always with the default tooltip display; the
        // game also adds lines such as enchantments, durability and the item id, and honours the
        // stack's own display settings.
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        return lines;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.item == b.item && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || (a.getCount() == b.getCount() && isSameItemSameComponents(a, b));
    }

    private static JsonElement toJson(ItemStack stack) {
        JsonObject json = new JsonObject();
        if (stack.isEmpty()) {
            return json;
        }
        json.addProperty("id", String.valueOf(BuiltInRegistries.ITEM.getKey(stack.item)));
        json.addProperty("count", stack.count);
        JsonObject components = new JsonObject();
        for (DataComponentType<?> type : stack.components.keySet()) {
            if (type.codec() != null) {
                components.add(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type)),
                        encodeValue(type, stack.components.get(type)));
            }
        }
        json.add("components", components);
        return json;
    }

    private static ItemStack fromJson(JsonElement element) {
        JsonObject json = element.getAsJsonObject();
        if (!json.has("id")) {
            return EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(json.get("id").getAsString()));
        ItemStack stack = new ItemStack(item, json.has("count") ? json.get("count").getAsInt() : 1);
        if (json.has("components")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("components").entrySet()) {
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(entry.getKey()));
                if (type != null && type.codec() != null) {
                    decodeValue(stack, type, entry.getValue());
                }
            }
        }
        return stack;
    }

    @SuppressWarnings("unchecked")
    private static <T> JsonElement encodeValue(DataComponentType<T> type, Object value) {
        return type.codec().encode((T) value);
    }

    private static <T> void decodeValue(ItemStack stack, DataComponentType<T> type, JsonElement json) {
        stack.set(type, type.codec().decode(json));
    }

    private static void write(RegistryFriendlyByteBuf buf, ItemStack stack) {
        buf.writeVarInt(stack.getCount());
        if (stack.isEmpty()) {
            return;
        }
        buf.writeUtf(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.item)));
        int synced = 0;
        // Sends every component that has a stream codec, including those the item sets by default,
        // and names the item by string, where the game sends the item's registry id and only the
        // changes from the item's defaults.
        for (DataComponentType<?> type : stack.components.keySet()) {
            if (type.streamCodec() != null) {
                synced++;
            }
        }
        buf.writeVarInt(synced);
        for (DataComponentType<?> type : stack.components.keySet()) {
            if (type.streamCodec() != null) {
                buf.writeUtf(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type)));
                writeValue(buf, type, stack.components.get(type));
            }
        }
    }

    private static ItemStack read(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(buf.readUtf())), count);
        int synced = buf.readVarInt();
        for (int i = 0; i < synced; i++) {
            readValue(buf, stack, BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(buf.readUtf())));
        }
        return stack;
    }

    @SuppressWarnings("unchecked")
    private static <T> void writeValue(RegistryFriendlyByteBuf buf, DataComponentType<T> type, Object value) {
        type.streamCodec().encode(buf, (T) value);
    }

    private static <T> void readValue(RegistryFriendlyByteBuf buf, ItemStack stack, DataComponentType<T> type) {
        stack.set(type, type.streamCodec().decode(buf));
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
