package dev.zallavik.aot.odm;

import dev.zallavik.aot.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The flare gun. Each shot spends one carried flare cartridge (green, red or
 * black) and launches a {@link FlareEntity} whose smoke takes the cartridge's
 * colour. In creative mode it fires a green flare when no cartridge is carried.
 */
public class FlareGunItem extends Item {
    /** Cooldown after each shot. */
    public static final int COOLDOWN_TICKS = 40;

    public FlareGunItem(Properties properties) {
        super(properties);
    }

    /** The trail hue a fired cartridge leaves. */
    public static int color(ItemStack cartridge) {
        // Any other stack, including an empty one, gets green.
        if (cartridge.is(ModItems.FLARE_RED)) {
            return 0xD8322A;
        }
        if (cartridge.is(ModItems.FLARE_BLACK)) {
            return 0x1A1A1E;
        }
        return 0x3CB043;
    }

    public static boolean isCartridge(ItemStack stack) {
        return stack.is(ModItems.FLARE_GREEN) || stack.is(ModItems.FLARE_RED) || stack.is(ModItems.FLARE_BLACK);
    }

    /**
     * The carried cartridge a shot would spend: the other hand first, then the
     * non-equipment inventory; empty if there is none.
     */
    static ItemStack cartridge(Player player, InteractionHand gunHand) {
        // A cartridge in the other hand is spent before any in the inventory.
        ItemStack other = player.getItemInHand(gunHand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        if (isCartridge(other)) {
            return other;
        }
        // The first match in inventory order is spent.
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (isCartridge(stack)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack cartridge = cartridge(player, hand);
        // Fails without starting the cooldown.
        if (cartridge.isEmpty() && !player.getAbilities().instabuild) {
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendOverlayMessage(Component.translatable("message.kiwy_aot.flare.none"));
            }
            return InteractionResult.FAIL;
        }
        // Firing and spending happen only on the server. Both sides still return SUCCESS and apply
        // the cooldown.
        if (player instanceof ServerPlayer serverPlayer) {
            // Without a cartridge (creative only here), fire a green flare.
            fire(serverPlayer, cartridge.isEmpty() ? new ItemStack(ModItems.FLARE_GREEN) : cartridge);
            if (!player.getAbilities().instabuild) {
                // Must come after fire, because fire reads the cartridge's colour. Shrinking a
                // single cartridge first would empty the stack and turn a red or black shot green.
                cartridge.shrink(1);
            }
        }
        // Applies in creative too.
        player.getCooldowns().addCooldown(player.getItemInHand(hand), COOLDOWN_TICKS);
        return InteractionResult.SUCCESS;
    }

    /** Launch a flare in the player's facing direction, pitched at least 45° upward,
     * coloured by the given cartridge. */
    public static FlareEntity fire(ServerPlayer player, ItemStack cartridge) {
        // Negative pitch looks up, so any aim flatter than 45° upward is raised to it. Example:
        // looking level (0) fires at -45. Steeper aims are kept.
        float pitch = Math.min(player.getXRot(), -45.0f);
        Vec3 dir = Vec3.directionFromRotation(pitch, player.getYRot());
        Vec3 from = player.getEyePosition().add(dir.scale(0.6));
        // Launch speed of 1.3 blocks per tick.
        FlareEntity flare = new FlareEntity(player.level(), from, dir.scale(1.3), color(cartridge));
        player.level().addFreshEntity(flare);
        player.level().playSound(null, player, SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 2.0f, 0.7f);
        return flare;
    }
}
