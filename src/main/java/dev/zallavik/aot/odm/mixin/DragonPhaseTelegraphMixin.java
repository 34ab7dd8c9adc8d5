/*
 * Announces the dragon's charge, strafe and landing approach as soon as its phase manager switches
 * to one of those phases, and only in a server level.
 */
package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.MobAttacks;
import dev.zallavik.aot.odm.MobTelegraphs;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EnderDragonPhaseManager.class)
abstract class DragonPhaseTelegraphMixin {
    @Shadow
    @Final
    private EnderDragon dragon;

    @Inject(method = "setPhase", at = @At("TAIL"))
    private void kiwy$announceCharge(EnderDragonPhase<?> phase, CallbackInfo ci) {
        if (!(this.dragon.level() instanceof ServerLevel))
            return;

        // Each matching phase announces one attack and returns, so a phase change announces at
        // most one attack; any other phase announces nothing.
        if (phase == EnderDragonPhase.CHARGING_PLAYER) {
            MobTelegraphs.announce(this.dragon, MobAttacks.DRAGON_CHARGE);
            return;
        }
        if (phase == EnderDragonPhase.STRAFE_PLAYER) {
            MobTelegraphs.announce(this.dragon, MobAttacks.DRAGON_STRAFE);
            return;
        }
        if (phase == EnderDragonPhase.LANDING_APPROACH)
            MobTelegraphs.announce(this.dragon, MobAttacks.DRAGON_LANDING);
    }
}
