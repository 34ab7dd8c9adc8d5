package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.MobAttacks;
import dev.zallavik.aot.odm.MobTelegraphs;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Announces the ranged attack of any mob using {@link RangedAttackGoal} when its attack timer
 * reaches the attack's windup. The shot itself is left untouched.
 */
@Mixin(RangedAttackGoal.class)
abstract class RangedTelegraphMixin {

    @Shadow
    @Final
    private Mob mob;

    @Shadow
    private LivingEntity target;

    /**
     * Ticks left until the next shot, as counted by the goal.
     */
    @Shadow
    private int attackTime;

    /**
     * Runs after the goal has updated attackTime this tick.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void kiwy$announce(CallbackInfo ci) {
        // Only attacks aimed at players are announced.
        if (!(target instanceof Player)) return;
        // Null for mobs without a ranged attack, which are skipped. If attackTime never equals the
        // windup, nothing is announced.
        final MobAttacks.Attack attack = MobTelegraphs.ranged(mob);
        // Announce once, on the tick the countdown reaches the windup.
        if (attack != null && attackTime == attack.windup()) {
            MobTelegraphs.announce(mob, attack);
        }
    }
}
