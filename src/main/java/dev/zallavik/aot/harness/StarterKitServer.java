/*
 * Gives each joining player a starter kit once: a harness holding an ODM gear, and a grip. The
 * join handler passes giveOnce to the server's task executor. giveOnce checks and sets an entity
 * tag before calling give. give equips or stores each item only when the player lacks it, and
 * store falls back to dropping the item at the player's feet. The tag on the player is the only
 * state kept between joins.
 */
package dev.zallavik.aot.harness;

import dev.zallavik.aot.ModItems;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** One-shot starter harness with ODM gear and a grip on join; an entity tag prevents duplicates. */
public final class StarterKitServer {
    static final String TAG = "kiwy_aot.starter_kit";

    private StarterKitServer() {}

    public static void init() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                server.execute(() -> giveOnce(handler.player)));
    }

    public static void giveOnce(ServerPlayer player) {
        // Spectators return before being tagged, so a later non-spectator join still grants the
        // kit. Otherwise the tag is added before give runs, so even a dropped kit is never granted
        // twice.
        if (player.isSpectator() || player.entityTags().contains(TAG)) return;
        player.addTag(TAG);
        give(player);
    }

    static void give(ServerPlayer player) {
        if (!HarnessAccess.hasOdm(player)) {
            ItemStack gear = new ItemStack(ModItems.ODM_GEAR);
            HarnessComponents.setGas(gear, RecoveryFlagRules.retainedGas(OdmGas.MAX), OdmGas.MAX);
            ItemStack harness = new ItemStack(ModItems.ODM_HARNESS);
            // The gear reaches the harness only through the load, set, save round trip; setting
            // the slot without save would leave the harness empty.
            NonNullList<ItemStack> inventory = HarnessAccess.load(harness);
            inventory.set(HarnessSlots.ODM, gear);
            HarnessAccess.save(harness, inventory);
            // The harness is worn only when the legs slot is empty, so armour already there is
            // never replaced.
            if (player.getItemBySlot(EquipmentSlot.LEGS).isEmpty()) {
                player.setItemSlot(EquipmentSlot.LEGS, harness);
            } else {
                store(player, harness);
            }
        }

        Inventory inventory = player.getInventory();
        // The grip is granted only if none is anywhere in the inventory. The selected slot is
        // tried first so the grip starts in hand.
        if (inventory.countItem(ModItems.GRIP) == 0) {
            int selected = inventory.getSelectedSlot();
            if (inventory.getItem(selected).isEmpty()) {
                inventory.setItem(selected, new ItemStack(ModItems.GRIP));
            } else {
                store(player, new ItemStack(ModItems.GRIP));
            }
        }
        // Pushes the slot changes made above to the client's inventory menu.
        player.inventoryMenu.broadcastChanges();
    }

    private static void store(ServerPlayer player, ItemStack stack) {
        // The isEmpty check means only what add could not fit is dropped, 0.5 blocks above the
        // player's feet, with no pickup delay.
        if (!player.getInventory().add(stack) && !stack.isEmpty()) {
            ItemEntity dropped = new ItemEntity(player.level(), player.getX(),
                    player.getY() + 0.5, player.getZ(), stack);
            dropped.setNoPickUpDelay();
            player.level().addFreshEntity(dropped);
        }
    }
}
