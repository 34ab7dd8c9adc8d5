// Stand-in for the mod loader's GameRuleBuilder (host API, small working replacement).
package net.fabricmc.fabric.api.gamerule.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRuleCategory;

public final class GameRuleBuilder<T> {
    private static final Map<Identifier, GameRule<?>> REGISTERED = new LinkedHashMap<>();

    private final T defaultValue;
    private GameRuleCategory category = GameRuleCategory.PLAYER;

    private GameRuleBuilder(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public static GameRuleBuilder<Boolean> forBoolean(boolean defaultValue) {
        return new GameRuleBuilder<>(defaultValue);
    }

    public GameRuleBuilder<T> category(GameRuleCategory category) {
        this.category = category;
        return this;
    }

    public GameRule<T> buildAndRegister(Identifier id) {
        GameRule<T> rule = new GameRule<>(id, category, defaultValue);
        if (REGISTERED.putIfAbsent(id, rule) != null) throw new IllegalArgumentException("Game rule already registered: " + id);
        return rule;
    }

    /** The rules registered through builders, by id, for the host's /gamerule. */
    public static Map<Identifier, GameRule<?>> registered() {
        return Collections.unmodifiableMap(REGISTERED);
    }
}
