package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.MobAttacks;
import dev.zallavik.aot.odm.MobTelegraphs;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Telegraphs the leap of an aggressive cube mob. When the move control is about to jump at a
 * player within 5 blocks, the jump is held back for the attack's windup and announced; the next
 * jump then goes through.
 */
@Mixin(targets = "net.minecraft.world.entity.monster.cubemob.AbstractCubeMob$CubeMobMoveControl")
abstract class SlimeTelegraphMixin {

    @Shadow
    private int jumpDelay;

    @Shadow
    private boolean isAggressive;

    @Unique
    private boolean kiwy$primed;

    @Inject(
        method = "tick",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/ai/control/JumpControl;jump()V"),
        cancellable = true
    )
    private void kiwy$windup(CallbackInfo ci) {
        // The move control's own mob, read through MoveControlAccess.
        final Mob mob = ((MoveControlAccess) this).kiwy$mob();

        // The windup already ran; let this jump happen.
        if (kiwy$primed) {
            // Cleared before returning, so only this one jump passes; a later close jump is held
            // again.
            kiwy$primed = false;
            return;
        }

        if (!isAggressive || !(mob.getTarget() instanceof Player target)) return;
        if (mob.distanceTo(target) > 5.0F) return;

        final MobAttacks.Attack attack = MobTelegraphs.announceAt(mob, target, a -> true);
        // Nothing was announced, so the jump goes ahead as usual.
        if (attack == null) return;

        kiwy$primed = true;
        jumpDelay = attack.windup(); // hold the jump for the windup
        // Zero speed and movement input keep the mob standing still during the windup.
        mob.setSpeed(0.0F);
        mob.xxa = 0.0F;
        mob.zza = 0.0F;
        // Skips this tick's jump call.
        ci.cancel();
    }
}
