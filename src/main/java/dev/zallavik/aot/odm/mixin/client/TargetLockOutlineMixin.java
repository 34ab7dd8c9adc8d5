/*
 * Runs at the end of EntityRenderer's render-state extraction, once vanilla has filled the state
 * for this frame, and asks TargetLockHud for a colour for the entity being extracted.
 */
package dev.zallavik.aot.odm.mixin.client;

import dev.zallavik.aot.client.odm.TargetLockHud;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The locked target takes the lock tint as its outline; every other entity keeps vanilla's. */
@Mixin(EntityRenderer.class)
abstract class TargetLockOutlineMixin {

    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Entity;"
            + "Lnet/minecraft/client/renderer/entity/state/EntityRenderState;F)V", at = @At("TAIL"))
    private void kiwy$lockOutline(Entity entity, EntityRenderState state, float partial, CallbackInfo ci) {
        int color = TargetLockHud.outlineColor(entity);
        // Zero is read as "no lock tint", so vanilla's outline value stays untouched; an all-zero
        // colour can never be set through this path.
        if (color != 0) state.outlineColor = color;
    }
}
