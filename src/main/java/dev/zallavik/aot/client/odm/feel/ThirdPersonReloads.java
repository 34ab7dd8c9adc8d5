/*
 * Mirrors other players' reload animations on the client from server packets. receive stores, per
 * entity id, a timeline plus snapshots of the hand items, canister and bottle taken when a reload
 * starts. pose, weight and renderStack then evaluate that timeline at the current frame time to
 * bend arms and swap the items drawn. tick and every receive drop entries whose timeline is
 * inactive or whose player was removed, and they clear everything when the client level object
 * changes. entry() refuses lookups for another level or for dead, removed or reused-id entities,
 * so stale state never reaches rendering.
 */
package dev.zallavik.aot.client.odm.feel;

import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.harness.HarnessAccess;
import dev.zallavik.aot.harness.HarnessComponents;
import dev.zallavik.aot.harness.HarnessServer;
import dev.zallavik.aot.harness.HarnessSlots;
import dev.zallavik.aot.harness.ReloadVisualPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Multiplayer reload mirror.
 *
 * <p>Reload state arrives as {@link ReloadVisualPayload} packets and is kept
 * per entity; the pose and the rendered items are re-computed locally every
 * frame from the packet's timestamps.</p>
 */
public final class ThirdPersonReloads {
    private ThirdPersonReloads() {}

    /**
     * Per-entity reload state; player is kept so that lookups can check the id still maps to the
     * same entity object.
     */
    private static final class Entry {
        Avatar player;
        final ReloadTimeline timeline = new ReloadTimeline();
        /**
         * Index 0 holds the main-hand item and index 1 the off-hand item, both copied when a blade
         * reload begins.
         */
        final ItemStack[] grips = { ItemStack.EMPTY, ItemStack.EMPTY };
        ItemStack canister = ItemStack.EMPTY;
        ItemStack bottle = ItemStack.EMPTY;
    }

    private static final Map<Integer, Entry> STATES = new HashMap<>();
    /**
     * Compared by identity with the client's current level; a different level object means a world
     * change and wipes STATES.
     */
    private static Object level;

    public static void reset() {
        STATES.clear();
        level = null;
    }

    /** Continuous animation time: world game-time plus sub-tick frame time. */
    public static double time(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // Example: game time 1200 with partial tick 0.25 gives 1200.25; with no level loaded the
        // result is 0.
        return mc.level == null ? 0.0 : mc.level.getGameTime() + partialTick;
    }

    private static void checkWorld() {
        ClientLevel current = Minecraft.getInstance().level;
        if (level != current) {
            STATES.clear();
            level = current;
        }
        double now = time(0f);
        // Pruning uses whole-tick time, so an entry whose timeline has just ended disappears on
        // the next tick or packet.
        STATES.entrySet().removeIf(e -> !e.getValue().timeline.active(now)
            || e.getValue().player.isRemoved());
    }

    public static void tick() {
        checkWorld();
    }

    /** Stops the local player's running reload animation, blending back to rest. */
    public static void cancelLocal() {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) {
            return;
        }
        Entry e = entry(p);
        if (e != null) {
            // The sign is +1 for a right-handed player and -1 for a left-handed one, matching what
            // receive passes for GAS_STOP.
            e.timeline.stop(time(0f), HarnessServer.HOSE_TICKS,
                p.getMainArm() == HumanoidArm.RIGHT ? 1 : -1);
        }
    }

    /** Apply one server packet. */
    public static void receive(ReloadVisualPayload packet) {
        checkWorld();
        Minecraft mc = Minecraft.getInstance();
        // An entity id of 0 in the packet stands for the local player.
        int id = packet.entityId() == 0 ? mc.player.getId() : packet.entityId();
        Entity entity = mc.level.getEntity(id);
        // Packets for ids that are not loaded or are not an Avatar are ignored, and no entry is
        // created for them.
        if (!(entity instanceof Avatar player)) {
            return;
        }
        Entry entry = STATES.computeIfAbsent(id, ignored -> new Entry());
        // Reassigned on every packet so the stored reference follows the entity that currently
        // holds this id.
        entry.player = player;
        int sign = player.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
        switch (packet.action()) {
            case ReloadVisualPayload.BLADES -> {
                entry.timeline.blades(packet.started(), packet.duration(), packet.hands());
                // These snapshots are the grips renderStack draws; if a snapshot is empty it falls
                // back to the live item.
                entry.grips[0] = player.getMainHandItem().copy();
                entry.grips[1] = player.getOffhandItem().copy();
            }
            case ReloadVisualPayload.GAS -> {
                entry.timeline.gas(packet.started(), packet.duration(), packet.hands());
                // Non-Player avatars and an empty harness canister slot both fall back to a fresh
                // GAS_CANISTER stack, so canister is never empty after this case.
                entry.canister = player instanceof Player p
                    ? HarnessAccess.get(p, HarnessSlots.CANISTER).copy() : ItemStack.EMPTY;
                if (entry.canister.isEmpty()) {
                    entry.canister = new ItemStack(ModItems.GAS_CANISTER);
                }
                // Non-Player avatars get an iron gas bottle, while players get whatever
                // ReloadVisuals.firstBottle returns.
                entry.bottle = player instanceof Player p ? ReloadVisuals.firstBottle(p)
                    : new ItemStack(ModItems.GAS_BOTTLE_IRON);
            }
            case ReloadVisualPayload.GAS_STOP -> entry.timeline.stop(time(0f), HarnessServer.HOSE_TICKS, sign);
            case ReloadVisualPayload.GAS_PROGRESS -> entry.timeline.progress(packet.started(), packet.duration(),
                time(0f), HarnessServer.HOSE_TICKS, sign);
            default -> {}
        }
    }

    private static Entry entry(Avatar player) {
        // A level mismatch rejects lookups made after a world change but before checkWorld has
        // cleared the map.
        if (level != Minecraft.getInstance().level
            || player.level() != level
            || player.isRemoved()
            || !player.isAlive()) {
            return null;
        }
        Entry e = STATES.get(player.getId());
        // The identity check rejects an entry left behind by an earlier entity that held the same
        // numeric id.
        return e == null || e.player != player ? null : e;
    }

    public static boolean active(Avatar player, float partialTick) {
        Entry e = entry(player);
        return e != null && e.timeline.active(time(partialTick));
    }

    public static ReloadMotion.Pose pose(Avatar player, boolean right, float partialTick) {
        Entry e = entry(player);
        if (e == null) {
            return ReloadMotion.Pose.REST;
        }
        // The first argument says whether this arm is the main arm; the second is +1 for the right
        // arm and -1 for the left, regardless of handedness.
        return e.timeline.pose(right == (player.getMainArm() == HumanoidArm.RIGHT), right ? 1 : -1,
            time(partialTick), HarnessServer.HOSE_TICKS);
    }

    public static double weight(Avatar player, boolean right, float partialTick) {
        Entry e = entry(player);
        if (e == null) {
            return 0.0;
        }
        return e.timeline.weight(right == (player.getMainArm() == HumanoidArm.RIGHT), right ? 1 : -1,
            time(partialTick), HarnessServer.HOSE_TICKS);
    }

    /** Other players' visible mounts/cylinder while a reload is running. */
    public static ItemStack renderStack(Avatar player, boolean right, ItemStack actual, float partialTick) {
        Entry e = entry(player);
        if (e == null) {
            return actual;
        }
        boolean main = right == (player.getMainArm() == HumanoidArm.RIGHT);
        double now = time(partialTick);
        // Only the main arm shows the gas canister and bottle stack, and that takes priority over
        // any blade swap.
        if (main && e.timeline.gasVisible(now)) {
            return ReloadVisuals.gasStack(e.timeline, now, actual, e.canister, e.bottle);
        }
        double phase = e.timeline.bladePhase(now);
        // A grip is swapped only from phase 0.3 up to, but not including, 1.0, and only when the
        // real item is a GRIP; for example, phase 0.4 draws an empty mount and phase 0.7 draws a
        // mount holding BLADE_NEW.
        if (e.timeline.bladeHand(main) && !(phase < 0.3) && !(phase >= 1.0)
            && actual.is(ModItems.GRIP)) {
            // Copying keeps the stored snapshot unchanged when the component is set below.
            ItemStack grip = e.grips[main ? 0 : 1].copy();
            if (grip.isEmpty()) {
                grip = actual.copy();
            }
            grip.set(HarnessComponents.MOUNTED_BLADE, phase < 0.5
                ? ItemContainerContents.EMPTY
                : ItemContainerContents.fromItems(List.of(new ItemStack(ModItems.BLADE_NEW))));
            return grip;
        }
        return actual;
    }
}
