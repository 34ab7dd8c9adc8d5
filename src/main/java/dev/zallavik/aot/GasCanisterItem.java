package dev.zallavik.aot;

import dev.zallavik.aot.block.GasFillingTableBlockEntity;
import dev.zallavik.aot.block.GasStation;
import dev.zallavik.aot.harness.HarnessComponents;
import dev.zallavik.aot.harness.OdmGas;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The gas canister: held on a {@link GasStation} it fills a little every use tick, up to 1000 gas;
 * crouch-clicking a Gas Filling Table pours its gas back into the table.
 */
public class GasCanisterItem extends Item {
    public GasCanisterItem(Properties properties) {
        super(properties);
    }

    /** Canister gas, from the shared gas component; a stack without it is empty. */
    public static int gas(ItemStack stack) {
        return HarnessComponents.getGas(stack, 0);
    }

    /** One filling tick off the station; returns the gas moved (0 ends the pour). */
    public static int fill(GasStation station, ItemStack canister) {
        // The canister holds at most 1000 gas, and each tick draws at most 10. At 995 gas the room
        // is 5, so only 5 is asked of the station.
        int room = OdmGas.MAX - gas(canister);
        // A full canister never calls drawGas, so the station loses nothing.
        int moved = room <= 0 ? 0 : station.drawGas(Math.min(GasStation.FILL_PER_TICK, room));
        if (moved > 0) {
            // moved never exceeds room, so the new total stays at or below 1000.
            HarnessComponents.setGas(canister, gas(canister) + moved, OdmGas.MAX);
        }
        return moved;
    }

    /** Pour the canister's gas into the table — the reverse of filling. */
    public static int empty(GasFillingTableBlockEntity table, ItemStack canister) {
        // The table may accept less than it is offered, and the canister keeps the rest. Offering
        // 400 when the table takes 250 leaves 150 in the canister.
        int moved = table.deposit(gas(canister));
        HarnessComponents.setGas(canister, gas(canister) - moved, OdmGas.MAX);
        return moved;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        // Clicks on anything but a gas station PASS, so the canister behaves like a plain item
        // there.
        if (player == null || !(level.getBlockEntity(context.getClickedPos()) instanceof GasStation station)) {
            return InteractionResult.PASS;
        }
        // Crouch-clicking the table pours the canister back in and shows the table's level.
        if (player.isSecondaryUseActive() && station instanceof GasFillingTableBlockEntity table) {
            if (!level.isClientSide()) {
                if (empty(table, stack) > 0) {
                    level.playSound(null, context.getClickedPos(), SoundEvents.BUCKET_EMPTY,
                            SoundSource.BLOCKS, 1.0F, 1.2F);
                }
                table.showLevel(player);
            }
            // SUCCESS on both sides; only the server empties the canister and shows the level.
            return InteractionResult.SUCCESS;
        }
        // A full canister can't be filled — say so on the overlay instead of starting to use it.
        if (gas(stack) >= OdmGas.MAX) {
            player.sendOverlayMessage(Component.translatable("block.kiwy_aot.gas_filling_table.full"));
            return InteractionResult.SUCCESS;
        }
        // CONSUME only starts the hold. The filling itself happens tick by tick in onUseTick.
        player.startUsingItem(context.getHand());
        return InteractionResult.CONSUME;
    }

    /**
     * Client-side smoke streaming from the station the player is looking at toward their hand.
     */
    private static void streamParticles(Level level, Player player) {
        // Uses the same pick as the server tick, so the smoke follows whatever block is actually
        // being filled.
        HitResult hit = player.pick(player.blockInteractionRange(), 0.0F, false);
        if (!(hit instanceof BlockHitResult block) || hit.getType() != HitResult.Type.BLOCK
                || !(level.getBlockEntity(block.getBlockPos()) instanceof GasStation)) {
            return; // looking anywhere but a gas station — nothing to aim the stream at
        }
        Vec3 from = Vec3.atCenterOf(block.getBlockPos()).add(0, 0.5, 0); // top of the station block
        Vec3 hand = player.getEyePosition().add(player.getLookAngle().scale(0.6)).add(0, -0.45, 0);
        // Each particle's velocity is 12% of the station-to-hand offset, plus a slight upward
        // drift.
        Vec3 flow = hand.subtract(from).scale(0.12);
        RandomSource random = level.getRandom();
        for (int i = 0; i < 2; i++) {
            level.addParticle(ParticleTypes.WHITE_SMOKE,
                    from.x + (random.nextDouble() - 0.5) * 0.2, from.y,
                    from.z + (random.nextDouble() - 0.5) * 0.2,
                    flow.x, flow.y + 0.02, flow.z);
        }
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks is an hour at 20 ticks per second. Releasing the button or stopUsingItem
        // ends the use long before that.
        return 72000; // effectively until released
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        if (!(entity instanceof Player player)) {
            return;
        }
        if (level.isClientSide()) {
            streamParticles(level, player);
            return;
        }
        // The target is re-picked every tick, so looking away from the station ends the pour.
        HitResult hit = player.pick(player.blockInteractionRange(), 0.0F, false);
        if (!(hit instanceof BlockHitResult block) || hit.getType() != HitResult.Type.BLOCK
                || !(level.getBlockEntity(block.getBlockPos()) instanceof GasStation station)) {
            player.stopUsingItem();
            return;
        }
        int moved = fill(station, stack);
        // Fill level as a whole percent; 437 gas gives 44.
        int percent = Math.round(gas(stack) * 100.0F / OdmGas.MAX);
        if (moved == 0) {
            // Either just topped off, or the station has run dry.
            player.sendOverlayMessage(Component.translatable(
                    gas(stack) >= OdmGas.MAX
                            ? "block.kiwy_aot.gas_filling_table.full"
                            : station.emptyMessage()));
            player.stopUsingItem();
            return;
        }
        // Every 10 ticks, a hiss whose pitch rises with the fill level.
        if ((getUseDuration(stack, entity) - remaining) % 10 == 0) {
            level.playSound(null, block.getBlockPos(), ModSounds.ODM_GAS, SoundSource.BLOCKS,
                    0.5F, 0.8F + percent / 250.0F);
        }
        player.sendOverlayMessage(Component.translatable(
                "block.kiwy_aot.gas_filling_table.level", percent));
    }
}
