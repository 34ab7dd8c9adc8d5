// Stand-in for the game's GameRuleCategory (plain host stub).
package net.minecraft.world.level.gamerules;

public enum GameRuleCategory {
    PLAYER, MOBS, SPAWNING
}
