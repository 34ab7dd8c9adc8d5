/*
 * Both injects run from the attack goal's own tick and act only while the guardian targets a
 * player; elder chooses both the announce time and which laser is announced.
 */
package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.BossTelegraphs;
import dev.zallavik.aot.odm.MobTelegraphs;

import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Announces a guardian's laser before it lands, and lets an elder guardian pulse
 * at its player target when the laser hits.
 */
@Mixin(targets = "net.minecraft.world.entity.monster.Guardian$GuardianAttackGoal")
abstract class GuardianLaserTelegraphMixin {
    @Shadow
    @Final
    private Guardian guardian;
    @Shadow
    @Final
    private boolean elder;
    /**
     * The goal's laser timer, compared on each tick against the time BossTelegraphs derives from
     * the attack duration.
     */
    @Shadow
    private int attackTime;

    @Inject(method = "tick", at = @At("TAIL"))
    private void kiwy$announceLaser(CallbackInfo ci) {
        if (this.guardian.getTarget() instanceof Player
                && this.attackTime == BossTelegraphs.laserAnnounceTime(this.guardian.getAttackDuration(), this.elder))
            MobTelegraphs.announce(this.guardian, BossTelegraphs.laser(this.elder));
    }

    /**
     * Injected just before the goal's doHurtTarget call, so the pulse comes when the laser deals
     * its damage, not on every tick.
     */
    @Inject(method = "tick", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/monster/Guardian;doHurtTarget(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/Entity;)Z"))
    private void kiwy$elderPulse(CallbackInfo ci) {
        if (this.elder && this.guardian.getTarget() instanceof Player player)
            BossTelegraphs.elderPulse(this.guardian, player);
    }
}
