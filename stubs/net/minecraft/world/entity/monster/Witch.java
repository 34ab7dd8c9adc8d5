// Stand-in for the game's Witch (plain host stub).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Witch extends Monster {
    public Witch(EntityType<? extends Witch> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        // Two goals only; the game's witch also floats, wanders and retaliates.
        goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0, 60, 10.0F));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class));
    }
}
