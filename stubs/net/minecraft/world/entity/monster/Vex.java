// Stand-in for the game's Vex (plain host stub).
package net.minecraft.world.entity.monster;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Vex extends Monster {
    private boolean charging;

    public Vex(EntityType<? extends Vex> type, Level level) {
        super(type, level);
    }

    public boolean isCharging() {
        return charging;
    }

    public void setIsCharging(boolean charging) {
        this.charging = charging;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(4, new VexChargeAttackGoal());
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class));
    }

    /** Charges at the target, hits on touch, then rests a while before the next charge. */
    class VexChargeAttackGoal extends Goal {
        private int restTicks;

        VexChargeAttackGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = getTarget();
            // The game starts a charge on a random chance; this stub waits a fixed 20 ticks after
            // each charge instead, counted down only by canUse calls that get past the earlier
            // checks.
            return target != null && target.isAlive() && !isCharging() && --restTicks <= 0;
        }

        @Override
        public boolean canContinueToUse() {
            return isCharging() && getTarget() != null && getTarget().isAlive();
        }

        @Override
        public void start() {
            setIsCharging(true);
        }

        @Override
        public void stop() {
            setIsCharging(false);
            restTicks = 20;
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null) return;
            if (isWithinMeleeAttackRange(target)) {
                if (level() instanceof ServerLevel level) doHurtTarget(level, target);
                setIsCharging(false);
            } else {
                getMoveControl().setWantedPosition(target.getX(), target.getEyeY(), target.getZ(), 1.0);
            }
        }
    }
}
