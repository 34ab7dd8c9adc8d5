// Stand-in for the game's Guardian (plain host stub).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

public class Guardian extends Monster {
    public Guardian(EntityType<? extends Guardian> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(4, new GuardianAttackGoal(this, this instanceof ElderGuardian));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class));
    }

    /** Ticks the laser takes to land. */
    public int getAttackDuration() {
        return 80;
    }

    public static class GuardianAttackGoal extends Goal {
        private final Guardian guardian;
        private final boolean elder;
        private int attackTime;

        public GuardianAttackGoal(Guardian guardian, boolean elder) {
            this.guardian = guardian;
            this.elder = elder;
        }

        @Override
        public boolean canUse() {
            LivingEntity target = guardian.getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public void start() {
            attackTime = -10;
        }

        /** The laser charges for the attack duration, then hits the target and starts over. */
        @Override
        public void tick() {
            LivingEntity target = guardian.getTarget();
            if (target == null) return;
            // The beam lands whether or not the guardian can see the target. In the game, losing
            // sight ends the attack, and the hit deals magic damage before the normal attack.
            if (++attackTime >= guardian.getAttackDuration()) {
                if (guardian.level() instanceof ServerLevel level) {
                    guardian.doHurtTarget(level, target);
                }
                attackTime = -10;
            }
        }
    }
}
