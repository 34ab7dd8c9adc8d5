// Stand-in for the game's Ghast (plain host stub).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

public class Ghast extends Mob implements Enemy {
    public Ghast(EntityType<? extends Ghast> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(7, new GhastShootFireballGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class));
    }

    public static class GhastShootFireballGoal extends Goal {
        private final Ghast ghast;
        public int chargeTime;

        public GhastShootFireballGoal(Ghast ghast) {
            this.ghast = ghast;
        }

        @Override
        public boolean canUse() {
            return ghast.getTarget() != null;
        }

        @Override
        public void start() {
            chargeTime = 0;
        }

        /** Charges toward 20 while it has a target; at 20 the shot goes (not simulated) and it rests. */
        @Override
        public void tick() {
            if (ghast.getTarget() != null) {
                // This stub counts whatever the target's distance or sight. The game's ghast
                // charges only at a target within 64 blocks that it can see.
                if (++chargeTime == 20) chargeTime = -40;
            } else if (chargeTime > 0) {
                chargeTime--;
            }
        }
    }
}
