/*
 * Announces a creeper's fuse once per swell toward a player, using the first attack listed for its
 * type.
 */
package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.MobAttacks;
import dev.zallavik.aot.odm.MobTelegraphs;

import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Creeper.class)
abstract class CreeperTelegraphMixin {
    /**
     * Set once this swell has been announced, so the fuse is not announced again on every tick it
     * keeps burning.
     */
    @Unique
    private boolean kiwy$announced;

    @Inject(method = "tick", at = @At("TAIL"))
    private void kiwy$announceFuse(CallbackInfo ci) {
        Creeper creeper = (Creeper) (Object) this;
        if (creeper.getSwellDir() > 0 && creeper.getTarget() instanceof Player) {
            if (!this.kiwy$announced) {
                MobAttacks.Attack attack = MobAttacks.forType(creeper.getType()).getFirst();
                MobTelegraphs.announce(creeper, attack);
                this.kiwy$announced = true;
            }
        } else {
            // Cleared when the swell stops or the target is not a player, so the next fuse toward
            // a player announces again.
            this.kiwy$announced = false;
        }
    }
}
