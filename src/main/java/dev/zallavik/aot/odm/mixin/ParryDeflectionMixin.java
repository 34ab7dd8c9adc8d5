package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.OdmCombat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets a server player parry an incoming projectile when {@link OdmCombat} returns a
 * deflection for it. Every other entity falls through to vanilla unchanged.
 */
@Mixin(Entity.class)
abstract class ParryDeflectionMixin {
    /**
     * HEAD and cancellable, so a parry replaces the vanilla deflection for this projectile.
     */
    @Inject(method = "deflection", at = @At("HEAD"), cancellable = true)
    private void kiwy$parryProjectile(Projectile projectile, CallbackInfoReturnable<ProjectileDeflection> cir) {
        if ((Object) this instanceof ServerPlayer player) {
            ProjectileDeflection parry = OdmCombat.projectileParry(player, projectile);
            // A null result means no parry, and vanilla deflection runs as usual.
            if (parry != null)
                cir.setReturnValue(parry);
        }
    }
}
