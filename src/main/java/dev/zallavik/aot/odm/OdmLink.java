package dev.zallavik.aot.odm;

import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.entity.TitanGrab;
import dev.zallavik.aot.harness.BeltAccess;
import dev.zallavik.aot.harness.HarnessAccess;
import dev.zallavik.aot.harness.OdmGas;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The connection points between the equipment and the movement physics: whether the player is equipped,
 * whether the hooks may fire, and which gas budget the player has.
 */
public final class OdmLink {
    /**
     * Not instantiable; only static helpers.
     */
    private OdmLink() {
    }

    /** Whether the player wears the ODM harness. */
    public static boolean hasOdm(Player player) {
        return HarnessAccess.hasOdm(player);
    }

    /**
     * Harness worn and a grip available: holstered on the belt, held in either hand, or anywhere in the
     * inventory.
     */
    public static boolean hasEquipment(Player player) {
        // Without the harness no grip location counts, so the belt and inventory are not checked.
        if (!hasOdm(player)) {
            return false;
        }
        ItemStack belt = BeltAccess.worn(player);
        // Only slot 6 of the belt load is checked, and only when hasLoan reports a load.
        boolean holsteredGrip = BeltAccess.hasLoan(belt) && BeltAccess.load(belt).get(6).is(ModItems.GRIP);
        return holsteredGrip || player.getMainHandItem().is(ModItems.GRIP)
                || player.getOffhandItem().is(ModItems.GRIP) || findSlot(player, ModItems.GRIP) >= 0;
    }

    /** Index of the first non-equipment inventory slot holding the item, or -1. */
    public static int findSlot(Player player, Item item) {
        NonNullList<ItemStack> items = player.getInventory().getNonEquipmentItems();
        // The first match wins; the index is only meaningful for this list.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).is(item)) return i;
        }
        return -1;
    }

    public static boolean isGrip(ItemStack stack) {
        return stack.is(ModItems.GRIP);
    }

    /** Whether the player holds a grip in the main hand. */
    public static boolean hasGripInMainHand(Player player) {
        return isGrip(player.getMainHandItem());
    }

    /** The gas the player has left, in units. */
    public static int gas(Player player) {
        return OdmGas.get(player);
    }

    /** The hook range in blocks: full range with gas, shorter without. */
    public static double hookRange(Player player) {
        // Any gas at all, or creative mode, gives the full 60 blocks; an empty tank drops the
        // range to 25.
        return hasGas(player, 1) ? OdmRules.HOOK_RANGE : HookTuning.RANGE_WITHOUT_GAS;
    }

    /** Whether the hooks may be used: equipped, grip in the main hand, not riding, not grabbed. */
    public static boolean hooksAllowed(Player player) {
        MobEffectInstance weakness = player.getEffect(MobEffects.WEAKNESS);
        return !player.isSpectator()
                && !player.isPassenger()
                && hasEquipment(player)
                && hasGripInMainHand(player)
                && (weakness == null || weakness.getAmplifier() < 4) // weakness V or stronger disables the hooks
                && !TitanGrab.isGrabbed(player);
    }

    /** Is there at least this much gas? Creative players always have enough. */
    public static boolean hasGas(Player player, int units) {
        // In creative mode this passes even for a request larger than the tank.
        return player.isCreative() || gas(player) >= units;
    }

    /**
     * Consumes gas. On the server a successful consumption is also reported as gas noise.
     */
    public static boolean consume(Player player, int units) {
        boolean consumed = OdmGas.consume(player, units);
        // Gas noise is noted only for consumption that succeeded, and only on the server side; a
        // client-side call consumes silently.
        if (consumed && player instanceof ServerPlayer serverPlayer) {
            OdmServer.noteGasNoise(serverPlayer);
        }
        return consumed;
    }
}
