/*
 * Announces a blaze's ranged attack to its target when its attack goal reaches the wind-up point
 * of the attack MobTelegraphs picks for it.
 */
package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.MobAttacks;
import dev.zallavik.aot.odm.MobTelegraphs;

import net.minecraft.world.entity.monster.Blaze;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.world.entity.monster.Blaze$BlazeAttackGoal")
abstract class BlazeTelegraphMixin {
    @Shadow
    @Final
    private Blaze blaze;
    @Shadow
    private int attackStep;
    @Shadow
    private int attackTime;

    @Inject(method = "tick", at = @At("TAIL"))
    private void kiwy$announce(CallbackInfo ci) {
        MobAttacks.Attack attack = MobTelegraphs.ranged(this.blaze);
        // With a wind-up of 10, the announcement fires on the tick attackTime equals 10 while
        // attackStep is 1; a null attack means nothing to telegraph.
        if (attack != null && this.attackStep == 1 && this.attackTime == attack.windup())
            MobTelegraphs.announceAt(this.blaze, this.blaze.getTarget(), attack::equals);
    }
}
