/*
 * After an illager's casting flag is set, announces an attack against its current target if it is
 * now casting. Only attacks with a ranged effect are announced.
 */
package dev.zallavik.aot.odm.mixin;

import dev.zallavik.aot.odm.MobAttacks;
import dev.zallavik.aot.odm.MobTelegraphs;

import net.minecraft.world.entity.monster.illager.SpellcasterIllager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Announces a spellcaster illager's attack when it starts casting a spell.
 */
@Mixin(SpellcasterIllager.class)
abstract class SpellTelegraphMixin {

    @Inject(method = "setIsCastingSpell", at = @At("TAIL"))
    private void kiwy$announce(CallbackInfo ci) {
        final SpellcasterIllager self = (SpellcasterIllager) (Object) this;
        // The injection runs at TAIL, so this reads the value just set, and calls that clear the
        // flag announce nothing.
        if (self.isCastingSpell()) {
            // Only ranged attacks are announced.
            MobTelegraphs.announceAt(self, self.getTarget(), a -> a.effect() == MobAttacks.Effect.RANGED);
        }
    }
}
