// Stand-in for the game's Phantom (plain host stub).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

public class Phantom extends Mob implements Enemy {
    public Phantom(EntityType<? extends Phantom> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(2, new PhantomSweepAttackGoal());
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class));
    }

    /** Inner (not static) goal: it reaches its phantom through the enclosing instance. */
    public class PhantomSweepAttackGoal extends Goal {
        @Override
        public boolean canUse() {
            LivingEntity target = getTarget();
            return target != null && target.isAlive();
        }

        /**
         * An empty tick, so this phantom never moves or hits; in the game this goal swoops down at
         * the target and attacks it.
         */
        @Override
        public void tick() {
        }

        @Override
        public void stop() {
        }
    }
}
