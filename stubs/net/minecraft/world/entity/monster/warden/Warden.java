// Stand-in for the game's Warden (plain host stub).
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    private int attackCooldown;

    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        return super.doHurtTarget(level, target);
    }

    /** Its own fight, with no melee goal: it walks to its target and hits it in reach and in sight, at most once in 20 ticks. */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (attackCooldown > 0) attackCooldown--;
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) return;
        getLookControl().setLookAt(target, 30.0f, 30.0f);
        getNavigation().moveTo(target, 1.2);
        if (attackCooldown == 0 && isWithinMeleeAttackRange(target) && getSensing().hasLineOfSight(target)) {
            attackCooldown = 20;
            swing(InteractionHand.MAIN_HAND);
            doHurtTarget(level, target);
        }
    }
}
