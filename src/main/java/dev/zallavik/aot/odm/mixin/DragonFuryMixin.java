/*
 * Speeds the strafe fireball charge while DragonState reports the dragon enraged, by adding one
 * extra step at the head of each strafe tick.
 */
package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.DragonState;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.AbstractDragonPhaseInstance;
import net.minecraft.world.entity.boss.enderdragon.phases.DragonStrafePlayerPhase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While enraged, the dragon's strafe fireball charges faster once it has started.
 */
@Mixin(DragonStrafePlayerPhase.class)
abstract class DragonFuryMixin extends AbstractDragonPhaseInstance {
    @Shadow
    private int fireballCharge;

    /**
     * Present only so the class compiles against its base class, which also supplies the dragon
     * field read below.
     */
    DragonFuryMixin(EnderDragon dragon) {
        super(dragon);
    }

    @Inject(method = "doServerTick", at = @At("HEAD"))
    private void kiwy$furyCharge(ServerLevel level, CallbackInfo ci) {
        // Only a charge that has already started and is below 4 gets the extra step. For example,
        // 3 becomes 4 before the phase's own tick, while 0 stays 0, so charging never starts
        // early.
        if (fireballCharge > 0 && fireballCharge < 4 && DragonState.enraged(dragon))
            fireballCharge++;
    }
}
