// Stand-in for the game's Slime (plain host stub).
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Slime extends AbstractCubeMob {
    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(2, new SlimeAttackGoal());
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class));
    }

    /** Turns the slime toward its target and makes its hops aggressive. */
    class SlimeAttackGoal extends Goal {
        @Override
        public boolean canUse() {
            LivingEntity target = getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            // The hops are always aggressive here; the game passes true only for a slime that can
            // deal damage.
            float yaw = (float) Math.toDegrees(Math.atan2(target.getZ() - getZ(), target.getX() - getX())) - 90.0F;
            ((CubeMobMoveControl) getMoveControl()).setDirection(yaw, true);
        }
    }
}
