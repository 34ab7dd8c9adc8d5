package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.OdmCombat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels the collision push between a player and a living entity while that player is spin
 * passing.
 *
 * <p>Only applies on the server, only when the other entity is living and at least one side of
 * the contact is a player. Pushes between non-player entities are untouched.
 */
@Mixin(Entity.class)
abstract class SpinPassEntityMixin {

    /**
     * Only the push(Entity) overload is affected.
     */
    @Inject(method = "push(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private void kiwy$disableSpinPassPush(Entity other, CallbackInfo ci) {
        final Entity self = (Entity) (Object) this;
        // Returns unless the other entity is living and at least one side is a player.
        if (!(other instanceof LivingEntity) || (!(self instanceof Player) && !(other instanceof Player)))
            return;
        // The server player on either side of the contact, preferring this entity.
        final ServerPlayer player = self instanceof ServerPlayer s ? s
            : (other instanceof ServerPlayer otherPlayer ? otherPlayer : null);
        // The push is never cancelled unless a server player is involved.
        if (player == null || player.level().isClientSide()) return;

        // Only the chosen player counts. When both sides are server players and only the other one
        // is spin passing, the push still happens.
        if (OdmCombat.spinPassing(player))
            ci.cancel();
    }
}
