/*
 * Client-side entry point for the ODM gear: it calls each client feature's register method in
 * turn, then binds a renderer to each of the hook, thrown-blade and flare entity types.
 */
package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.client.odm.feel.MovementEffects;
import dev.zallavik.aot.odm.OdmEntities;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

/** Client-half setup. */
public final class OdmClientSetup {
    private OdmClientSetup() {
    }

    public static void init() {
        OdmClient.register();
        FootDodge.register();
        MovementEffects.register();
        OdmHud.register();
        BeltHud.register();
        TargetLockHud.register();
        EntityRendererRegistry.register(OdmEntities.HOOK, HookRenderer::new);
        EntityRendererRegistry.register(OdmEntities.THROWN_BLADE, ThrownItemRenderer::new);
        // The flare is given a vanilla renderer that draws nothing, so the entity has a renderer
        // but no visible model.
        EntityRendererRegistry.register(OdmEntities.FLARE, NoopRenderer::new);
    }
}
