package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.EndFight;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands every dragon tick to {@link EndFight}, which decides what the dragon does.
 */
@Mixin(EnderDragon.class)
abstract class DragonGustMixin {
    /**
     * TAIL, so EndFight sees the dragon after the whole vanilla aiStep. There is no side check
     * here.
     */
    @Inject(method = "aiStep", at = @At("TAIL"))
    private void kiwy$gust(CallbackInfo ci) {
        EnderDragon dragon = (EnderDragon) (Object) this;
        EndFight.tickDragon(dragon);
    }
}
