/*
 * Lends a tool from the worn belt to the main hand in exchange for the held grip, and later puts
 * both back. select first undoes any consumable loan and belt loan. It then moves the tool to the
 * hand, parks a copy of the grip in the holster, stamps the belt with the hotbar number and
 * records the loan in LOANS by player UUID. restore reverses this on a new selection, death,
 * disconnect, or when the tick check finds the ODM rig, life, harness or stamp gone. LOANS lives
 * only in memory and is cleared on server stop, and the belt stamp lets restore recover without
 * it.
 */
package dev.zallavik.aot.harness;

import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.odm.OdmServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.NonNullList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class BeltServer {
    /**
     * Live loans by player UUID; entries are added only in select and removed only by restore or
     * on server stop.
     */
    private static final Map<UUID, Loan> LOANS = new HashMap<>();

    private BeltServer() {
    }

    public static boolean isLoaned(final ServerPlayer player) {
        return LOANS.containsKey(player.getUUID());
    }

    public static void init() {
        PayloadTypeRegistry.serverboundPlay().register(
                BeltActionPayload.TYPE,
                BeltActionPayload.CODEC
        );

        // The receiver queues select on the server's executor instead of running it inside the
        // packet callback.
        ServerPlayNetworking.registerGlobalReceiver(
                BeltActionPayload.TYPE,
                (payload, context) -> context.server().execute(
                        () -> select(context.player(), payload.slot())
                )
        );

        ServerTickEvents.END_SERVER_TICK.register(BeltServer::tick);

        // Restores after death and again while death can still be cancelled. The ALLOW_DEATH
        // listener always returns true so it never prevents the death, and a second restore finds
        // neither a loan nor a stamp and returns.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer p) {
                restore(p);
            }
        });

        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer p) {
                restore(p);
            }

            return true;
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> onDisconnect(handler.player));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> LOANS.clear());
    }

    public static void select(final ServerPlayer player, final int hotbarSlot) {
        if (!BeltRules.acceptsHotbar(hotbarSlot)
                || !OdmServer.isActive(player)
                || !player.isAlive()) {
            return;
        }

        // Both loans are undone first, so the hand holds the grip again before the new selection
        // checks it.
        ConsumableLoanServer.restore(player);
        restore(player);

        // Hotbar 0 only puts things back and lends nothing.
        if (hotbarSlot == 0) {
            return;
        }

        final ItemStack harness = HarnessAccess.harness(player);
        final ItemStack belt = HarnessAccess.load(harness).get(HarnessSlots.TOOL_BELT);

        if (belt.isEmpty()) {
            return;
        }

        // Capacity comes from the belt kind, so hotbar 4..6 on a normal belt give -1 and nothing
        // happens.
        final int index = BeltRules.toolIndex(
                hotbarSlot,
                BeltAccess.capacity(belt)
        );

        if (index < 0) {
            return;
        }

        final NonNullList<ItemStack> items = BeltAccess.load(belt);
        final ItemStack tool = items.get(index);

        if (tool.isEmpty() || !tool.typeHolder().is(HarnessSlots.BELT_TOOLS)) {
            return;
        }

        final ItemStack grip = player.getMainHandItem();

        // Without the grip in hand there is nothing to holster, so no swap happens.
        if (!grip.is(ModItems.GRIP)) {
            return;
        }

        // The hotbar number is stamped as BELT_ACTIVE, so restore can find the tool index as
        // active minus 1 even without a LOANS entry.
        items.set(index, ItemStack.EMPTY);
        items.set(BeltAccess.GRIP_HOLSTER, grip.copy());
        BeltAccess.saveInHarness(harness, belt, items, hotbarSlot);

        player.setItemInHand(InteractionHand.MAIN_HAND, tool);
        // The loan keeps the lent stack instance itself; restore compares the hand against it by
        // identity.
        LOANS.put(player.getUUID(), new Loan(harness, belt, index, tool));
        equipSound(player);
    }

    public static void restore(final ServerPlayer player) {
        // The entry is removed first, so a second call in a row finds no loan.
        final Loan loan = LOANS.remove(player.getUUID());

        ItemStack harness = HarnessAccess.harness(player);
        // Search order: the worn harness's belt, then a harness in the inventory holding a stamped
        // belt, then a loose stamped belt, then the belt held in the loan.
        ItemStack belt = beltIn(harness);

        if (belt.isEmpty()) {
            harness = player.getInventory().getNonEquipmentItems().stream()
                    .filter(HarnessAccess::isHarness)
                    .filter(candidate -> !beltIn(candidate).isEmpty())
                    .findFirst()
                    .orElse(ItemStack.EMPTY);
            belt = beltIn(harness);
        }

        if (belt.isEmpty()) {
            belt = player.getInventory().getNonEquipmentItems().stream()
                    .filter(BeltAccess::isBelt)
                    .filter(BeltAccess::hasLoan)
                    .findFirst()
                    .orElse(ItemStack.EMPTY);
            harness = ItemStack.EMPTY;
        }

        if (belt.isEmpty() && loan != null) {
            belt = loan.belt();
            harness = ItemStack.EMPTY;
        }

        if (belt.isEmpty()) {
            return;
        }

        final int active = belt.getOrDefault(HarnessComponents.BELT_ACTIVE, 0);

        // With neither a stamp nor a loan, nothing was lent.
        if (active == 0 && loan == null) {
            return;
        }

        // Without a loan the index comes from the stamp, e.g. active 2 gives index 1.
        final int slot = loan == null ? active - 1 : loan.slot();
        final NonNullList<ItemStack> items = BeltAccess.load(belt);
        final ItemStack hand = player.getMainHandItem();
        final ItemStack grip = items.get(BeltAccess.GRIP_HOLSTER);

        // Three cases: the lent tool is still in hand; the tool was moved and is pulled back from
        // the inventory; or there is no loan record and any non-grip hand item is taken as the
        // tool.
        if (loan != null
                && hand == loan.tool()
                && !hand.isEmpty()) {
            items.set(slot, hand);
        } else if (loan != null && !loan.tool().isEmpty()) {
            items.set(slot, loan.tool());
            player.getInventory().removeItem(loan.tool());
        } else if (loan == null && !hand.isEmpty() && !hand.is(ModItems.GRIP)) {
            items.set(slot, hand);
        }

        // The holstered grip goes to the main hand when it is empty or its item went back to the
        // belt; otherwise it goes to the inventory, or is dropped if the inventory is full.
        if (!grip.isEmpty()) {
            if (hand.isEmpty()
                    || hand == items.get(slot)
                    || (loan == null && hand.is(ModItems.GRIP))) {
                player.setItemInHand(InteractionHand.MAIN_HAND, grip);
            } else if (!player.getInventory().add(grip) && !grip.isEmpty()) {
                player.spawnAtLocation(player.level(), grip);
            }
        }

        // The holster is emptied and the stamp reset to 0, so hasLoan becomes false and later
        // ticks leave the belt alone.
        items.set(BeltAccess.GRIP_HOLSTER, ItemStack.EMPTY);
        BeltAccess.save(belt, items);
        belt.set(HarnessComponents.BELT_ACTIVE, 0);

        // A belt found in a harness is written back into it. A loose or remembered belt goes to
        // the inventory unless it is already there, or is dropped if it does not fit.
        if (HarnessAccess.isHarness(harness)) {
            final NonNullList<ItemStack> contents = HarnessAccess.load(harness);
            contents.set(HarnessSlots.TOOL_BELT, belt);
            HarnessAccess.save(harness, contents);
        } else if (!player.getInventory().getNonEquipmentItems().contains(belt)
                && !player.getInventory().add(belt)
                && !belt.isEmpty()) {
            player.spawnAtLocation(player.level(), belt);
        }

        equipSound(player);
    }

    public static void onDisconnect(final ServerPlayer player) {
        restore(player);
    }

    private static ItemStack beltIn(final ItemStack harness) {
        if (!HarnessAccess.isHarness(harness)) {
            return ItemStack.EMPTY;
        }

        final ItemStack belt = HarnessAccess.load(harness).get(HarnessSlots.TOOL_BELT);
        // Only belts stamped as lending count.
        return BeltAccess.hasLoan(belt) ? belt : ItemStack.EMPTY;
    }

    private static void equipSound(final ServerPlayer player) {
        player.level().playSound(
                null,
                player,
                SoundEvents.ARMOR_EQUIP_LEATHER.value(),
                SoundSource.PLAYERS,
                0.65F,
                1.15F
        );
    }

    private static void tick(final MinecraftServer server) {
        for (final ServerPlayer player : server.getPlayerList().getPlayers()) {
            migrateLooseTool(player);

            final Loan loan = LOANS.get(player.getUUID());

            // With a loan, losing the rig, life, harness or stamp triggers a restore. Without one,
            // a stamped worn belt means a loan the map no longer holds, and it is restored too.
            if (loan != null) {
                if (!OdmServer.isActive(player)
                        || !player.isAlive()
                        || !HarnessAccess.wearsHarness(player)
                        || !BeltAccess.hasLoan(BeltAccess.worn(player))) {
                    restore(player);
                }

                continue;
            }

            if (BeltAccess.hasLoan(BeltAccess.worn(player))) {
                restore(player);
            }
        }
    }

    /**
     * Anything in the harness belt slot that is tagged TOOLS and is not a normal belt is taken out
     * and given to the inventory, or dropped if it does not fit.
     */
    public static void migrateLooseTool(final ServerPlayer player) {
        final ItemStack harness = HarnessAccess.harness(player);

        if (harness.isEmpty()) {
            return;
        }

        final NonNullList<ItemStack> items = HarnessAccess.load(harness);
        final ItemStack old = items.get(HarnessSlots.TOOL_BELT);

        if (old.isEmpty()
                || old.is(ModItems.TOOL_BELT)
                || !old.typeHolder().is(HarnessSlots.TOOLS)) {
            return;
        }

        items.set(HarnessSlots.TOOL_BELT, ItemStack.EMPTY);
        HarnessAccess.save(harness, items);

        if (!player.getInventory().add(old) && !old.isEmpty()) {
            player.spawnAtLocation(player.level(), old);
        }
    }

    /**
     * One loan: the harness and belt stacks, the belt tool index and the lent tool stack.
     */
    private record Loan(
            ItemStack harness,
            ItemStack belt,
            int slot,
            ItemStack tool
    ) {
    }
}
