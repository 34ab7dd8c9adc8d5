/*
 * Announces the sitting dragon's breath on the tick its attacking counter equals the tick
 * BossTelegraphs gives.
 */
package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.BossTelegraphs;
import dev.zallavik.aot.odm.MobAttacks;
import dev.zallavik.aot.odm.MobTelegraphs;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.phases.AbstractDragonSittingPhase;
import net.minecraft.world.entity.boss.enderdragon.phases.DragonSittingAttackingPhase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Extends the sitting-phase base so the inherited dragon field can be read directly.
 */
@Mixin(DragonSittingAttackingPhase.class)
abstract class DragonBreathTelegraphMixin extends AbstractDragonSittingPhase {
    @Shadow
    private int attackingTicks;

    /**
     * Present only so the class compiles against its base class; Mixin merges the inject into the
     * phase and does not run this constructor.
     */
    private DragonBreathTelegraphMixin() {
        super(null);
    }

    @Inject(method = "doServerTick", at = @At("TAIL"))
    private void kiwy$announceBreath(ServerLevel level, CallbackInfo ci) {
        if (this.attackingTicks != BossTelegraphs.dragonBreathAnnounceTick())
            return;

        MobTelegraphs.announce(this.dragon, MobAttacks.DRAGON_BREATH);
    }
}
