/*
 * Runs each tick to toggle the assisted swing attack on a fresh key press and, while the player is
 * airborne and hooked, to fire at most one assisted strike per pass at the locked target through
 * OdmStrikes.assisted. State kept between ticks is the target of the current pass, whether that
 * pass is spent, and the toggle key's previous state.
 */
package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.odm.OdmLink;
import dev.zallavik.aot.odm.OdmRules;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Assisted swing attack: strikes the locked target once per pass while hooked. */
public final class OdmSwingAttack {
    private static LivingEntity pass;
    private static boolean toggleHeld;
    /**
     * Set once a pass has struck or been taken over by manual input; cleared on a new target or
     * when the target moves beyond 5.95 blocks.
     */
    private static boolean spent;

    /** Toggles the assist on key press and fires at most one assisted strike
     *  per pass near the locked target. */
    public static void tick(net.minecraft.client.Minecraft mc, LocalPlayer player, boolean live) {
        if (!live) { reset(); return; }
        boolean toggle = OdmKeys.held(OdmKeys.TOGGLE_ASSIST);
        if (toggle && !toggleHeld) {
            OdmAssistConfig.toggle();
            player.sendOverlayMessage(Component.translatable(
                    OdmAssistConfig.get().assistedSwingAttack
                            ? "kiwy_aot.odm.assist_on" : "kiwy_aot.odm.assist_off"));
        }
        toggleHeld = toggle;

        LivingEntity target = OdmTargetLock.target();
        if (!OdmAssistConfig.get().assistedSwingAttack || target == null
                || target.level() != player.level() || !target.isAlive()
                || player.onGround() || (!OdmClient.hookLatched(0)
                        && !OdmClient.hookLatched(1))) {
            pass = null; spent = false; return;
        }
        if (pass != target) { pass = target; spent = false; }
        Vec3 to = target.getBoundingBox().getCenter()
                .subtract(player.getBoundingBox().getCenter());
        // Moving away re-arms the pass, so the next approach can strike again.
        if (to.length() > 5.95) spent = false;
        // Holding attack, charging or using an item spends the current pass.
        if (mc.options.keyAttack.isDown() || OdmStrikes.isCharging() || player.isUsingItem()) {
            spent = true; return;
        }
        if (spent || !OdmTargetLock.visible(player, target)
                || !OdmLink.hasGas(player, OdmRules.ASSIST_GAS)) return;
        // If assisted refuses (cooldown, no blade, worn blade), spent stays false and the strike
        // is retried next tick.
        if (OdmRules.assistWindow(player.getDeltaMovement().length(),
                player.getDeltaMovement().dot(to.normalize()),
                player.getLookAngle().dot(to.normalize()),
                to.length()) && OdmStrikes.assisted(player, target.getId())) {
            spent = true;
        }
    }

    /**
     * toggleHeld starts true so a key already held is not read as a press.
     */
    public static void reset() { pass = null; spent = false; toggleHeld = true; }
}
