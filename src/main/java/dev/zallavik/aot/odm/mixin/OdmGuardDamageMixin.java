package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.OdmCombat;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Applies the ODM guard exactly once, before the player's normal armor pipeline sees the hit. */
@Mixin(LivingEntity.class)
abstract class OdmGuardDamageMixin {
    /**
     * Per-thread flag marking the nested hurtServer call made with the reduced amount.
     */
    private static final ThreadLocal<Boolean> APPLYING_GUARD_DAMAGE = ThreadLocal.withInitial(() -> false);

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void kiwy$reduceGuardDamage(
            ServerLevel level,
            DamageSource source,
            float amount,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // The nested call clears the flag and passes straight through, which keeps the guard from
        // being applied twice or recursing, while later hits on this thread are still guarded.
        // Zero or negative damage is left to vanilla.
        if (APPLYING_GUARD_DAMAGE.get()) {
            APPLYING_GUARD_DAMAGE.set(false);
            return;
        }
        if (!((Object) this instanceof ServerPlayer player) || amount <= 0.0F)
            return;

        float reduced = OdmCombat.guardDamage(player, source, amount);
        // With no reduction, vanilla handles the original hit unchanged.
        if (reduced == amount)
            return;

        APPLYING_GUARD_DAMAGE.set(true);
        try {
            // The original call is cancelled and returns the result of the reduced hit.
            cir.setReturnValue(player.hurtServer(level, source, reduced));
        } finally {
            // finally clears the flag even if hurtServer throws, so later hits on this thread are
            // still guarded.
            APPLYING_GUARD_DAMAGE.set(false);
        }
    }
}
