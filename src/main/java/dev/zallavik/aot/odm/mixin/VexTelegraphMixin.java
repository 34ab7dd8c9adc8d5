package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.MobTelegraphs;

import net.minecraft.world.entity.monster.Vex;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Announces the vex's charge when it starts. The charge itself is left unchanged.
 */
@Mixin(Vex.class)
abstract class VexTelegraphMixin {

    /**
     * At HEAD the new value is not stored yet, so isCharging() still reports the old state.
     */
    @Inject(method = "setIsCharging", at = @At("HEAD"))
    private void kiwy$announce(boolean charging, CallbackInfo ci) {
        final Vex self = (Vex) (Object) this;
        // Only announce when the charge begins, not while it continues.
        if (charging && !self.isCharging()) {
            MobTelegraphs.announceAt(self, self.getTarget(), a -> true);
        }
    }
}
