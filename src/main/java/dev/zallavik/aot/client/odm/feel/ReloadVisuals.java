/*
 * Mirrors reload animations for the local player on the client. It takes ReloadVisualPayload
 * packets, feeds a ReloadTimeline with them and snapshots items at the start of a reload (the
 * canister, a bottle, both held grips and the blades that will replace theirs), so renderers can
 * swap what each hand shows. All state is static and bound to the level and player object it was
 * captured for. The tick handler and receive reset it whenever either of those changes, and a
 * disconnect resets it too. Renderers call pose, gasVisible and renderStack each frame with a
 * partial tick, which becomes a fractional game time.
 */
package dev.zallavik.aot.client.odm.feel;

import dev.zallavik.aot.GasBottleItem;
import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.harness.HarnessAccess;
import dev.zallavik.aot.harness.HarnessComponents;
import dev.zallavik.aot.harness.HarnessServer;
import dev.zallavik.aot.harness.HarnessSlots;
import dev.zallavik.aot.harness.ReloadVisualPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public final class ReloadVisuals {
    /**
     * The last blade and gas payloads accepted for the local player; null until one arrives.
     */
    private static ReloadVisualPayload blades, gas;
    private static ClientLevel world;
    /**
     * Compared by identity with the current player object, never by equality.
     */
    private static Object owner;
    private static ReloadTimeline timeline = new ReloadTimeline();
    private static ItemStack canister = ItemStack.EMPTY, bottle = ItemStack.EMPTY;
    /**
     * Index 0 is the main hand and index 1 the off hand. Grips are copied when a blade reload
     * starts, and replacements hold the blade that will be shown mounted during it.
     */
    private static final ItemStack[] grips = {ItemStack.EMPTY, ItemStack.EMPTY};
    private static final ItemStack[] replacements = {ItemStack.EMPTY, ItemStack.EMPTY};

    private ReloadVisuals() {
    }

    public static void init() {
        ClientPlayNetworking.registerGlobalReceiver(ReloadVisualPayload.TYPE, (packet, context) -> receive(packet));
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            ThirdPersonReloads.tick();
            // Drops captured state as soon as the level or player object changes, so it is never
            // drawn for another one.
            if (world != mc.level || owner != mc.player) reset();
        });
        ClientPlayConnectionEvents.DISCONNECT.register((h, mc) -> {
            reset();
            ThirdPersonReloads.reset();
        });
    }

    public static void reset() {
        blades = gas = null;
        world = null;
        owner = null;
        timeline = new ReloadTimeline();
        canister = bottle = ItemStack.EMPTY;
        for (int i = 0; i < 2; i++) grips[i] = replacements[i] = ItemStack.EMPTY;
    }

    public static void receive(ReloadVisualPayload packet) {
        var mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        // The third-person handler sees every packet before filtering, so it also receives other
        // entities' reloads.
        ThirdPersonReloads.receive(packet);
        // An entity id of 0, or the local player's own id, counts as the local player.
        if (packet.entityId() != 0 && packet.entityId() != mc.player.getId()) return;
        if (world != mc.level || owner != mc.player) reset();
        world = mc.level;
        owner = mc.player;
        // A stop is handled before the duration check, so it applies whatever duration the packet
        // carries.
        if (packet.action() == ReloadVisualPayload.GAS_STOP) {
            cancelGas();
            return;
        }
        if (packet.duration() <= 0) return;
        if (packet.action() == ReloadVisualPayload.GAS_PROGRESS) {
            // A progress packet re-times only the refill already shown, matched by its start;
            // otherwise it is ignored.
            if (gas != null && gas.started() == packet.started()) {
                timeline.progress(packet.started(), packet.duration(), time(0), HarnessServer.HOSE_TICKS, sign(
                        InteractionHand.MAIN_HAND));
                gas = packet;
            }
            return;
        }
        if (packet.action() == ReloadVisualPayload.GAS) {
            gas = packet;
            timeline.gas(packet.started(), packet.duration(), packet.hands());
            // Copied so the shown canister stays as it was when the refill started.
            canister = HarnessAccess.get(mc.player, HarnessSlots.CANISTER).copy();
            bottle = firstBottle(mc.player);
        } else if (packet.action() == ReloadVisualPayload.BLADES) {
            blades = packet;
            timeline.blades(packet.started(), packet.duration(), packet.hands());
            var odm = HarnessAccess.load(HarnessAccess.harness(mc.player));
            // The inventory is copied, so splitting stacks below never touches the real items.
            var inventory = mc.player.getInventory().getNonEquipmentItems().stream().map(ItemStack::copy).toList();
            for (int i = 0; i < 2; i++) {
                grips[i] = mc.player.getItemInHand(i == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND)
                        .copy();
                replacements[i] = ItemStack.EMPTY;
                // Hands that are not in the packet or that hold no grip keep an empty replacement,
                // so renderStack shows their real item.
                if ((packet.hands() & (1 << i)) == 0 || !grips[i].is(ModItems.GRIP)) continue;
                var mounted = HarnessServer.mountedBlade(grips[i]);
                // A new blade with no recorded uses keeps its slot, and no swap is shown for it.
                if (mounted.is(ModItems.BLADE_NEW)
                        && mounted.getOrDefault(HarnessComponents.BLADE_USES, 0) == 0) continue;
                // Searches this hand's own box first and then the other one, taking the first
                // non-empty slot of up to BLADES_PER_BOX each.
                int first = i == 0 ? HarnessSlots.RIGHT_BLADES : HarnessSlots.LEFT_BLADES;
                if (HarnessAccess.hasOdm(mc.player))
                    for (int box : new int[]{first, first == HarnessSlots.RIGHT_BLADES ? HarnessSlots.LEFT_BLADES : HarnessSlots.RIGHT_BLADES})
                        for (int slot = box; slot < box + HarnessSlots.BLADES_PER_BOX && replacements[i].isEmpty();
                             slot++)
                            if (!odm.get(slot).isEmpty()) {
                                replacements[i] = odm.get(slot).copy();
                                // The taken blade is removed from the loaded harness contents, so
                                // the other hand's search picks a different one.
                                odm.set(slot, ItemStack.EMPTY);
                            }
                // Falls back to the copied inventory, using the blade-box placement rule to find a
                // blade. split takes one item from the copy, so the count left for the other hand
                // drops.
                if (replacements[i].isEmpty())
                    for (var stack : inventory)
                        if (HarnessSlots.mayPlace(HarnessSlots.LEFT_BLADES, stack)) {
                            replacements[i] = stack.split(1);
                            break;
                        }
            }
        }
    }

    /**
     * Returns one item of the first bottle that still holds gas; with none, a new iron bottle is
     * shown instead.
     */
    public static ItemStack firstBottle(Player player) {
        for (var stack : player.getInventory().getNonEquipmentItems())
            if (stack.getItem() instanceof GasBottleItem item && item.gas(stack) > 0)
                return stack.copyWithCount(1);
        return new ItemStack(ModItems.GAS_BOTTLE_IRON);
    }

    public static ItemStack gasStack(ReloadTimeline timeline, double now, ItemStack actual, ItemStack canister,
                                     ItemStack bottle) {
        double elapsed = timeline.gasElapsed(now);
        var marks = ReloadMotion.gasMarks(timeline.gasDuration(), HarnessServer.HOSE_TICKS, timeline.gasSource());
        // Outside the span from marks[0] to marks[3] the hand shows its real item.
        if (elapsed < marks[0] || elapsed >= marks[3]) return actual;
        return switch (timeline.gasSource()) {
            case HarnessServer.SOURCE_STATION -> withModel(new ItemStack(ModItems.GAS_CANISTER), "gas_nozzle");
            case HarnessServer.SOURCE_BOTTLES -> bottle;
            // For the default source the canister swaps to the hose model only between marks[1]
            // and marks[2].
            default -> elapsed >= marks[1] && elapsed < marks[2]
                    ? withModel(canister.copy(), "gas_canister_hose") : canister;
        };
    }

    private static ItemStack withModel(ItemStack stack, String model) {
        // Changes the given stack, so callers pass a fresh stack or a copy.
        stack.set(DataComponents.ITEM_MODEL, KiwyAot.id(model));
        return stack;
    }

    private static double time(float partial) {
        var mc = Minecraft.getInstance();
        // The game time plus the partial tick gives a smooth time between ticks; it is 0 when
        // there is no level.
        return mc.level == null ? 0 : mc.level.getGameTime() + partial;
    }

    /**
     * +1 when the hand is on the right (main hand of a right-handed player, or off hand of a
     * left-handed one), otherwise -1, including when there is no player.
     */
    private static int sign(InteractionHand hand) {
        var p = Minecraft.getInstance().player;
        return p != null
                && ((p.getMainArm() == HumanoidArm.RIGHT) == (hand
                == InteractionHand.MAIN_HAND))
                ? 1 : -1;
    }

    public static void cancelGas() {
        timeline.stop(time(0), HarnessServer.HOSE_TICKS, sign(InteractionHand.MAIN_HAND));
        ThirdPersonReloads.cancelLocal();
    }

    public static boolean gasVisible(float partial) {
        // Shows gas only if a gas packet was accepted for the current level and player.
        return gas != null && world == Minecraft.getInstance().level
                && owner == Minecraft.getInstance().player
                && timeline.gasVisible(time(partial));
    }

    public static ReloadMotion.Pose pose(InteractionHand hand, float partial) {
        if (world != Minecraft.getInstance().level || owner != Minecraft.getInstance().player)
            return ReloadMotion.Pose.REST;
        return timeline.pose(hand == InteractionHand.MAIN_HAND, sign(hand), time(partial), HarnessServer.HOSE_TICKS);
    }

    public static ItemStack renderStack(InteractionHand hand, ItemStack actual, float partial) {
        var mc = Minecraft.getInstance();
        if (world != mc.level || owner != mc.player)
            return actual;
        if (hand == InteractionHand.MAIN_HAND && gasVisible(partial)) {
            // Prefers the canister now in the harness and falls back to the snapshot when the slot
            // is empty.
            var current = HarnessAccess.get(mc.player, HarnessSlots.CANISTER);
            return gasStack(timeline, time(partial), actual,
                    current.isEmpty() ? canister : current, bottle);
        }
        if (blades == null || !actual.is(ModItems.GRIP))
            return actual;
        int side = hand == InteractionHand.MAIN_HAND ? 0 : 1;
        // Example: start 200 with duration 40 gives phase 0.4 at time 216.
        double phase = (time(partial) - blades.started()) / blades.duration();
        // Swaps the grip only for a hand in the packet and for phases from 0.3 up to, but not
        // including, 1.
        if ((blades.hands() & (1 << side)) == 0 || phase < 0.3 || phase >= 1)
            return actual;
        var display = grips[side].copy();
        if (display.isEmpty() || replacements[side].isEmpty())
            return actual;
        // Before phase 0.5 the grip is drawn empty; from 0.5 on it carries the replacement blade.
        var blade = phase < 0.5 ? ItemStack.EMPTY : replacements[side];
        display.set(HarnessComponents.MOUNTED_BLADE, blade.isEmpty()
                ? ItemContainerContents.EMPTY
                : ItemContainerContents.fromItems(List.of(blade)));
        return display;
    }
}
