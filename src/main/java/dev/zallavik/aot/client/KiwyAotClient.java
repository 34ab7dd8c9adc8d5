/*
 * Wires the mod's client side together at startup: geyser visuals, titan rendering, item model
 * properties, the ODM and harness clients, and player poses. It also adds a HUD layer and two
 * client commands. kiwyaot_hud opens the HUD editor screen, and kiwyaot_perf flips a static flag.
 * The HUD layer runs every frame and closes the PerfStats and TitanLodBudget counting frames
 * before it reads that flag, so averages keep updating while the panel is hidden.
 */
package dev.zallavik.aot.client;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.ModBlocks;
import dev.zallavik.aot.client.harness.HarnessClient;
import dev.zallavik.aot.client.item.CanisterModelProperties;
import dev.zallavik.aot.client.odm.OdmClientSetup;
import dev.zallavik.aot.client.odm.OdmHudEditorScreen;
import dev.zallavik.aot.client.odm.feel.PlayerPoses;
import dev.zallavik.aot.client.render.RecoveryFlagRenderer;
import dev.zallavik.aot.client.render.TitanGpuSkinning;
import dev.zallavik.aot.client.render.TitanLodBudget;
import dev.zallavik.aot.client.render.TitanMeshRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.network.chat.Component;

public final class KiwyAotClient implements ClientModInitializer {

    /**
     * Toggled only by the kiwyaot_perf command and read each frame by renderPerf; it starts false,
     * so the panel starts hidden.
     */
    private static boolean showPerf;

    @Override
    public void onInitializeClient() {
        GeyserParticles.init();
        TitanGpuSkinning.init();
        CanisterModelProperties.register();
        EntityRendererRegistry.register(KiwyAot.TITAN, TitanMeshRenderer::new);
        BlockEntityRenderers.register(ModBlocks.RECOVERY_FLAG_ENTITY, RecoveryFlagRenderer::new);
        OdmClientSetup.init();
        PlayerPoses.init();
        HarnessClient.init();
        // The element is added last so that it draws above the other HUD layers. Its per-frame
        // call is also what drives the frame boundaries for the perf counters.
        HudElementRegistry.addLast(KiwyAot.id("perf"), (graphics, delta) -> renderPerf(graphics));
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommands.literal("kiwyaot_hud").executes(ctx -> {
                    // The editor is opened with a null parent screen.
                    Minecraft.getInstance().gui.setScreen(new OdmHudEditorScreen(null));
                    return 1;
                })));
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommands.literal("kiwyaot_perf").executes(ctx -> {
                    // Each run of the command inverts the flag and reports the new state back to
                    // the player in chat.
                    showPerf = !showPerf;
                    ctx.getSource().sendFeedback(Component.literal(showPerf
                            ? "Panel de rendimiento activado."
                            : "Panel de rendimiento desactivado."));
                    return 1;
                })));
    }

    /**
     * This frame-end hook also draws the panel when it is enabled, using the averages PerfStats
     * published at its last one-second rollover.
     */
    private static void renderPerf(GuiGraphicsExtractor graphics) {
        // Always closes the counting frame, even while the panel is hidden.
        PerfStats.endFrame();
        TitanLodBudget.endFrame();
        // The early return comes after both endFrame calls, so hiding the panel never stops the
        // counters from rolling over.
        if (!showPerf) return;
        Minecraft mc = Minecraft.getInstance();
        String[] lines = {
                "KiwyAOT · rendimiento de titanes",
                "FPS: " + mc.getFps(),
                "Titanes dibujados: %.1f".formatted(PerfStats.avgTitans),
                "Niveles de detalle: cerca %.1f · media %.1f · lejos %.1f · muy lejos %.1f".formatted(
                        PerfStats.avgLods[0], PerfStats.avgLods[1], PerfStats.avgLods[2], PerfStats.avgLods[3]),
                "Quads por frame: %,.0f".formatted(PerfStats.avgQuads),
                "CPU del renderer: %.2f ms por frame (pico %.2f ms)".formatted(PerfStats.avgMillis, PerfStats.maxMillis),
        };
        // Lines start 6 pixels from the top-left corner and are spaced 10 pixels apart, drawn in
        // opaque white with a shadow.
        int y = 6;
        for (String line : lines) {
            graphics.text(mc.font, line, 6, y, 0xFFFFFFFF, true);
            y += 10;
        }
    }
}
