// Stand-in for the game's Blaze (plain host stub).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Blaze extends Monster {
    public Blaze(EntityType<? extends Blaze> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(4, new BlazeAttackGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class));
    }

    public static class BlazeAttackGoal extends Goal {
        private final Blaze blaze;
        private int attackStep;
        private int attackTime;

        public BlazeAttackGoal(Blaze blaze) {
            this.blaze = blaze;
        }

        @Override
        public boolean canUse() {
            LivingEntity target = blaze.getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public void start() {
            attackStep = 0;
        }

        /**
         * Step 0 waits, step 1 counts the charge-up down, steps 2 to 4 fire one small fireball each
         * at the target, then the cycle starts over.
         */
        @Override
        public void tick() {
            // This goal fires at any distance and without sight of the target. The game's blaze
            // strikes in melee when close and shoots only at a target it can see within its follow
            // range.
            if (--attackTime <= 0) {
                attackStep++;
                if (attackStep == 1) {
                    attackTime = 60;
                } else if (attackStep <= 4) {
                    attackTime = 6;
                    LivingEntity target = blaze.getTarget();
                    Vec3 to = new Vec3(target.getX() - blaze.getX(), target.getY(0.5) - blaze.getY(0.5), target.getZ() - blaze.getZ());
                    blaze.level().addFreshEntity(new SmallFireball(blaze.level(), blaze, to));
                } else {
                    attackTime = 100;
                    attackStep = 0;
                }
            }
        }
    }
}
