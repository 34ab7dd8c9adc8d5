package dev.zallavik.aot.client.harness;

import com.mojang.blaze3d.platform.InputConstants;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.client.odm.feel.ReloadVisuals;
import dev.zallavik.aot.harness.HarnessActionPayload;
import dev.zallavik.aot.harness.HarnessMenus;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;

/**
 * Client side of the harness: key bindings, screen, render layer and the reload key gestures.
 *
 * A single tap never fires, a held key gasses, and only a fast second press refills the blades.
 */
public final class HarnessClient {

    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(KiwyAot.id("harness"));

    /** Maximum gap between the two presses. */
    private static final int DOUBLE_TAP_TICKS = 7;
    /** How long a held key waits before it is a gas burst rather than a tap. */
    private static final int HOLD_TICKS = 8;

    public static KeyMapping openHarness;
    public static KeyMapping reload;

    /** Client ticks counted so far. */
    private static long tick;

    private static boolean wasDown;
    private static long pressedAt;
    /**
     * Far enough back that the very first press cannot read as a second tap: at tick 0 the gap is
     * 100, well over DOUBLE_TAP_TICKS.
     */
    private static long releasedAt = -100L;
    private static boolean tapPending;
    private static boolean holdingGas;
    /** True once this press completed a double tap, so it can neither gas nor start a new tap. */
    private static boolean consumed;

    private HarnessClient() {}

    public static void init() {
        ReloadVisuals.init();

        openHarness = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.kiwy_aot.harness", InputConstants.Type.KEYBOARD, 11, CATEGORY));
        reload = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.kiwy_aot.reload", InputConstants.Type.KEYBOARD, 21, CATEGORY));

        MenuScreens.register(HarnessMenus.HARNESS, HarnessScreen::new);

        // Adds the harness layer to every avatar renderer.
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((type, renderer, helper, context) -> {
            if (renderer instanceof AvatarRenderer<?> avatar) {
                helper.register(new HarnessLayer(avatar));
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(HarnessClient::tick);
    }

    /**
     * An action is dropped, not queued, when the server cannot receive the payload.
     */
    private static void send(int action) {
        if (ClientPlayNetworking.canSend(HarnessActionPayload.TYPE)) {
            ClientPlayNetworking.send(new HarnessActionPayload(action));
        }
    }

    private static void tick(Minecraft mc) {
        tick++;
        // With no player the edge and gas state are dropped, so a key still held when play resumes
        // counts as a new press.
        if (mc.player == null) {
            wasDown = false;
            holdingGas = false;
            return;
        }

        // Opening the harness is left to the server.
        while (openHarness.consumeClick()) {
            send(HarnessActionPayload.OPEN);
        }

        // Drain queued clicks; the gesture is read from isDown() instead.
        while (reload.consumeClick()) {}
        // The key is ignored while a screen is open.
        boolean down = reload.isDown() && mc.gui.screen() == null;

        // A new press. The window is inclusive: after a release at tick 40, a press at 47 refills
        // and one at 48 does not. This runs before the expiry check below, so at tick 47 the tap
        // is still pending.
        if (down && !wasDown) {
            pressedAt = tick;
            if (tapPending && tick - releasedAt <= DOUBLE_TAP_TICKS) {
                tapPending = false;
                consumed = true;
                // Refilling needs the Grip in either hand.
                if (hasGrip(mc)) {
                    send(HarnessActionPayload.RELOAD_BLADES);
                }
            }
        }

        // Held from tick 100, gas starts at 108 and is sent once, since holdingGas stops it
        // repeating. The second press of a double tap never gasses.
        if (down && !consumed && !holdingGas && tick - pressedAt >= HOLD_TICKS) {
            holdingGas = true;
            tapPending = false;
            send(HarnessActionPayload.GAS_START);
        }

        // On release a gas burst ends with action 3 and its local effect is cancelled, while a
        // short press that was not a double tap opens the window. Both flags reset so the next
        // press starts fresh.
        if (!down && wasDown) {
            if (holdingGas) {
                ReloadVisuals.cancelGas();
                send(HarnessActionPayload.GAS_STOP);
            } else if (!consumed) {
                // Remember the tap: a second press may follow.
                tapPending = true;
                releasedAt = tick;
            }
            holdingGas = false;
            consumed = false;
        }

        if (tapPending && tick - releasedAt > DOUBLE_TAP_TICKS) {
            tapPending = false;
        }
        // Must stay last: the edge tests above compare against the previous tick.
        wasDown = down;
    }

    /** Whether the player is holding the Grip that refills the blades. */
    private static boolean hasGrip(Minecraft mc) {
        return mc.player != null
                && (mc.player.getMainHandItem().is(ModItems.GRIP)
                        || mc.player.getOffhandItem().is(ModItems.GRIP));
    }
}
