package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.MobTelegraphs;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Phantom;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Announces a phantom's sweep once it comes within 7 blocks of its target, once per run of the
 * sweep goal.
 */
@Mixin(targets = "net.minecraft.world.entity.monster.Phantom$PhantomSweepAttackGoal")
abstract class PhantomTelegraphMixin {

    /**
     * The goal is an inner class of the phantom; this field is the phantom that runs it.
     */
    @Shadow
    @Final
    Phantom this$0;

    /**
     * Cleared in stop, so each run of the goal announces at most once.
     */
    @Unique
    private boolean kiwy$announced;

    @Inject(method = "tick", at = @At("HEAD"))
    private void kiwy$announce(CallbackInfo ci) {
        final LivingEntity target = this$0.getTarget();
        // Wait until the phantom is close enough to its target.
        if (kiwy$announced || target == null || this$0.distanceTo(target) > 7.0F) {
            return;
        }
        // Stays false when nothing was announced, so the check repeats next tick while still
        // within 7 blocks.
        kiwy$announced = MobTelegraphs.announceAt(this$0, target, a -> true) != null;
    }

    /** Lets the next sweep be announced again. */
    @Inject(method = "stop", at = @At("HEAD"))
    private void kiwy$reset(CallbackInfo ci) {
        this.kiwy$announced = false;
    }
}
