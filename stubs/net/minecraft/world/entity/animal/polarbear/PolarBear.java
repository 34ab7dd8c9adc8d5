// Stand-in for the game's PolarBear (plain host stub).
package net.minecraft.world.entity.animal.polarbear;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.level.Level;

public class PolarBear extends PathfinderMob {
    public PolarBear(EntityType<? extends PolarBear> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new PolarBearMeleeAttackGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class));
    }

    public static class PolarBearMeleeAttackGoal extends MeleeAttackGoal {
        public PolarBearMeleeAttackGoal(PolarBear bear) {
            super(bear, 1.25, true);
        }

        /**
         * Only passes to the parent here; the game's version also makes the bear stand up before
         * it strikes.
         */
        @Override
        protected void checkAndPerformAttack(LivingEntity target) {
            super.checkAndPerformAttack(target);
        }
    }
}
