package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.BossTelegraphs;
import dev.zallavik.aot.odm.MobAttacks;
import dev.zallavik.aot.odm.MobTelegraphs;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives the warden a windup before melee hits on players.
 *
 * <p>Only the melee attack is held back. When the windup ends, the hit lands only if the target is
 * still in reach and in sight, and a landed hit is followed by a slam.
 */
@Mixin(Warden.class)
abstract class WardenBossTelegraphMixin {

    /**
     * -1 means no windup is pending; otherwise it holds the ticks left before release.
     */
    @Unique
    private int kiwy$windup = -1;

    /**
     * Player the pending hit aims at. Cleared whenever the windup ends.
     */
    @Unique
    private Player kiwy$target;

    /** Lets the release call pass through the {@code doHurtTarget} injection. */
    @Unique
    private boolean kiwy$releasing;

    @Inject(method = "doHurtTarget", at = @At("HEAD"), cancellable = true)
    private void kiwy$telegraphSlam(ServerLevel level, Entity target, CallbackInfoReturnable<Boolean> cir) {
        if (kiwy$releasing || !(target instanceof Player player)) {
            return;
        }
        // Every player hit outside the release reports no hit.
        cir.setReturnValue(false);

        // Already winding up; keep blocking the hit without announcing again.
        if (kiwy$windup >= 0) {
            return;
        }
        // The countdown runs in customServerAiStep. A windup of 3 releases on the third step: 3 to
        // 2, 2 to 1, 1 to 0. A windup of 0 releases on the first step.
        kiwy$windup = MobAttacks.WARDEN_SLAM.windup();
        kiwy$target = player;
        MobTelegraphs.announce((Warden) (Object) this, MobAttacks.WARDEN_SLAM);
    }

    @Inject(method = "customServerAiStep", at = @At("TAIL"))
    private void kiwy$releaseSlam(ServerLevel level, CallbackInfo ci) {
        if (kiwy$windup < 0) {
            return;
        }
        final Warden warden = (Warden) (Object) this;
        final Player target = kiwy$target;

        // A dead, spectating or departed target drops the windup without any hit.
        if (target == null || !target.isAlive() || target.level() != warden.level() || target.isSpectator()) {
            // The target is gone; drop the windup.
            kiwy$windup = -1;
            kiwy$target = null;
            return;
        }
        // Keep facing the target and hold still during the windup.
        warden.getLookControl().setLookAt(target, 30.0F, 30.0F);
        warden.getNavigation().stop();

        if (--kiwy$windup > 0) {
            return;
        }
        // Cleared before the checks, so a hit that misses on reach or sight still ends the windup.
        kiwy$windup = -1;
        kiwy$target = null;

        // The hit only lands if the target is still in reach and in sight.
        if (!BossTelegraphs.wardenInReach(warden, target) || !warden.getSensing().hasLineOfSight(target)) {
            return;
        }
        warden.swingForAttack(InteractionHand.MAIN_HAND);
        // Lets this doHurtTarget call pass the head injection. The finally block clears the flag
        // even if the hit throws.
        kiwy$releasing = true;
        try {
            if (warden.doHurtTarget(level, target)) {
                BossTelegraphs.slam(warden, target);
            }
        } finally {
            kiwy$releasing = false;
        }
    }
}
