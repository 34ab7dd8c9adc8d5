/*
 * Announces a ghast's fireball to its target a wind-up's worth of ticks before the shoot goal's
 * charge reaches 20.
 */
package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.MobAttacks;
import dev.zallavik.aot.odm.MobTelegraphs;

import net.minecraft.world.entity.monster.Ghast;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.world.entity.monster.Ghast$GhastShootFireballGoal")
abstract class GhastTelegraphMixin {
    @Shadow
    @Final
    private Ghast ghast;
    @Shadow
    public int chargeTime;

    @Inject(method = "tick", at = @At("TAIL"))
    private void kiwy$announce(CallbackInfo ci) {
        MobAttacks.Attack attack = MobTelegraphs.ranged(this.ghast);
        // For example, a wind-up of 8 announces at chargeTime 12; a null attack means nothing to
        // telegraph.
        if (attack != null && this.chargeTime == 20 - attack.windup())
            MobTelegraphs.announceAt(this.ghast, this.ghast.getTarget(), attack::equals);
    }
}
