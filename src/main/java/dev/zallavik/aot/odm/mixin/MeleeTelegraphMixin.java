/*
 * Turns a melee mob's instant hit on a player into a telegraphed wind-up. The vanilla attack step
 * is cancelled for player targets, and kiwy$begin picks and announces an attack. Each goal tick
 * then counts the wind-up down and may push the mob forward, and at zero the hit lands only if the
 * target is still in reach and sight. Stopping the goal drops any wind-up in progress; non-player
 * targets keep the vanilla attack.
 */
package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.MobAttacks;
import dev.zallavik.aot.odm.MobTelegraphs;
import dev.zallavik.aot.odm.TelegraphGoal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MeleeAttackGoal.class)
abstract class MeleeTelegraphMixin implements TelegraphGoal {
    @Shadow
    @Final
    protected PathfinderMob mob;

    /**
     * Ticks left in the current wind-up, where -1 means none is running; kiwy$attack is non-null
     * only while this is 0 or more.
     */
    @Unique
    private int kiwy$windup = -1;
    @Unique
    private MobAttacks.Attack kiwy$attack;

    @Shadow
    protected abstract boolean canPerformAttack(LivingEntity target);

    @Shadow
    protected abstract void resetAttackCooldown();

    @Inject(method = "checkAndPerformAttack", at = @At("HEAD"), cancellable = true)
    private void kiwy$telegraph(LivingEntity target, CallbackInfo ci) {
        if (!(target instanceof Player))
            return;

        // The vanilla attack is cancelled even when no wind-up starts, so this goal never hits a
        // player through vanilla's immediate attack.
        ci.cancel();
        kiwy$begin(target);
    }

    @Override
    public void kiwy$begin(LivingEntity target) {
        // A running wind-up is never restarted, and vanilla's readiness check still gates a new
        // one.
        if (kiwy$windup >= 0 || !canPerformAttack(target))
            return;

        kiwy$attack = MobAttacks.pickMelee(this.mob);
        if (kiwy$attack == null)
            return;

        kiwy$windup = kiwy$attack.windup();
        MobTelegraphs.announce(this.mob, kiwy$attack);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void kiwy$windupTick(CallbackInfo ci) {
        if (kiwy$windup < 0)
            return;

        LivingEntity target = this.mob.getTarget();
        // A lost or dead target, or a non-server level, ends the wind-up without striking and
        // without resetting the cooldown.
        if (target == null || !target.isAlive() || !(this.mob.level() instanceof ServerLevel level)) {
            kiwy$windup = -1;
            kiwy$attack = null;
            return;
        }

        this.mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (kiwy$attack.effect() == MobAttacks.Effect.KNOCKBACK || kiwy$attack.effect() == MobAttacks.Effect.SWEEP)
            this.mob.getNavigation().stop();
        // Lunge and leap pushes happen when the remaining count equals LUNGE_PUSH_AT, which is
        // checked before the decrement below.
        if (kiwy$attack.effect() == MobAttacks.Effect.LUNGE && kiwy$windup == MobTelegraphs.LUNGE_PUSH_AT)
            MobTelegraphs.lunge(this.mob, target, 0.75D);
        if (kiwy$attack.effect() == MobAttacks.Effect.LEAP && kiwy$windup == MobTelegraphs.LUNGE_PUSH_AT)
            MobTelegraphs.leap(this.mob, target, 0.55D);
        // For example, a wind-up of 3 strikes on the third tick (3→2, 2→1, then 1→0 falls
        // through), and a wind-up of 0 strikes on the first tick.
        if (--kiwy$windup > 0)
            return;

        kiwy$windup = -1;
        if (MobTelegraphs.inReach(this.mob, target, kiwy$attack) && this.mob.getSensing().hasLineOfSight(target)) {
            this.mob.swingForAttack(InteractionHand.MAIN_HAND);
            // A sweep applies its effect without calling doHurtTarget; every other effect needs
            // the hit to land.
            if (kiwy$attack.effect() == MobAttacks.Effect.SWEEP)
                MobTelegraphs.applyEffect(this.mob, target, kiwy$attack);
            else if (this.mob.doHurtTarget(level, target))
                MobTelegraphs.applyEffect(this.mob, target, kiwy$attack);
        }
        kiwy$attack = null;
        // The cooldown restarts after every finished wind-up, whether it hit or missed.
        resetAttackCooldown();
    }

    @Inject(method = "stop", at = @At("HEAD"))
    private void kiwy$cancelWindup(CallbackInfo ci) {
        kiwy$windup = -1;
        kiwy$attack = null;
    }
}
