// Stand-in for the game's GameRules (plain host stub).
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class GameRules {
    public static final GameRule<Boolean> KEEP_INVENTORY =
            new GameRule<>(Identifier.withDefaultNamespace("keep_inventory"), GameRuleCategory.PLAYER, false);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        Object value = values.get(rule);
        return value == null ? rule.defaultValue() : (T) value;
    }

    public <T> void set(GameRule<T> rule, T value) {
        values.put(rule, value);
    }
}
