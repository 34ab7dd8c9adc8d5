package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.OdmCombat;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When a player cuts a cobweb with a blade, the web breaks quickly and the blade
 * counts as the correct tool, so the web still drops.
 */
@Mixin(Player.class)
abstract class BladeCobwebMixin {
    @Inject(method = "getDestroySpeed", at = @At("RETURN"), cancellable = true)
    private void kiwy$fastCobweb(BlockState state, CallbackInfoReturnable<Float> cir) {
        Player player = (Player) (Object) this;
        if (OdmCombat.cutsCobweb(player, state)) {
            // Math.max raises the speed to at least 15 but keeps a higher speed the player already
            // had.
            cir.setReturnValue(Math.max(cir.getReturnValue(), OdmCombat.COBWEB_SPEED));
        }
    }

    /**
     * Uses the same cutsCobweb test as the speed hook, so fast breaking and drops always go
     * together.
     */
    @Inject(method = "hasCorrectToolForDrops", at = @At("RETURN"), cancellable = true)
    private void kiwy$cobwebDrops(BlockState state, CallbackInfoReturnable<Boolean> cir) {
        Player player = (Player) (Object) this;
        if (OdmCombat.cutsCobweb(player, state))
            cir.setReturnValue(true);
    }
}
