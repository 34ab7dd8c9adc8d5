package dev.zallavik.aot.odm.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.zallavik.aot.odm.DragonState;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.DragonPhaseInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ticks {@link DragonState} on the server and, while the dragon is frozen, skips
 * its current phase's server tick so the dragon holds still.
 */
@Mixin(EnderDragon.class)
abstract class DragonDownedMixin {
    @Inject(method = "aiStep", at = @At("HEAD"))
    private void kiwy$fightTick(CallbackInfo ci) {
        EnderDragon dragon = (EnderDragon) (Object) this;
        // Client copies of the dragon never advance the fight state.
        if (!dragon.level().isClientSide())
            DragonState.tick(dragon);
    }

    /**
     * On each server-side dragon AI step, updates DragonState first, then skips the current
     * phase's server tick whenever DragonState reports the dragon frozen, so it holds still.
     */
    @WrapOperation(method = "aiStep", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/boss/enderdragon/phases/DragonPhaseInstance;doServerTick(Lnet/minecraft/server/level/ServerLevel;)V"))
    private void kiwy$stunned(DragonPhaseInstance phase, ServerLevel level, Operation<Void> original) {
        // The head inject runs before this call in aiStep, so this check sees whatever
        // DragonState.tick set for the same step.
        if (!DragonState.frozen((EnderDragon) (Object) this))
            original.call(phase, level);
    }
}
