/*
 * Cancels entity-on-entity pushing when a player and a living entity meet and either one is in a
 * spin pass-through, so the two can overlap instead of being shoved apart.
 */
package dev.zallavik.aot.odm.mixin.client;

import dev.zallavik.aot.client.odm.SpinPassThrough;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
abstract class SpinPassPushMixin {
    @Inject(method = "push(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private void kiwy$disableLocalSpinPassPush(final Entity other, final CallbackInfo ci) {
        final Entity self = (Entity) (Object) this;
        // Only pushes against a living other entity are cancelled, and at least one of the pair
        // must be a player.
        if (other instanceof LivingEntity && (self instanceof Player || other instanceof Player)
                && (SpinPassThrough.active(self) || SpinPassThrough.active(other))) {
            ci.cancel();
        }
    }
}
