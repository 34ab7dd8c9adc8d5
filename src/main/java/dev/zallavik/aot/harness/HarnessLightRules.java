/*
 * Registers the boolean game rule that turns harness lights on or off (on by default, player
 * category). It also holds the light level used when the light item's block gives off no light.
 * init() only forces this class to load.
 */
package dev.zallavik.aot.harness;

import net.fabricmc.fabric.api.gamerule.v1.GameRuleBuilder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRuleCategory;

public final class HarnessLightRules {
    public static final int FALLBACK_LEVEL = 12;
    public static final GameRule<Boolean> HARNESS_LIGHT = GameRuleBuilder.forBoolean(true)
            .category(GameRuleCategory.PLAYER)
            .buildAndRegister(Identifier.fromNamespaceAndPath("kiwy_aot", "harness_light"));
    private HarnessLightRules() {}
    public static void init() {}
}
