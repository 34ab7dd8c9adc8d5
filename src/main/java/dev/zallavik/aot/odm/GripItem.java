package dev.zallavik.aot.odm;

import dev.zallavik.aot.harness.HarnessServer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A blade grip. It can only be used from the main hand while the player holds
 * a blade pair, and not while their ODM gear is active; otherwise use passes.
 */
public class GripItem extends Item {
    public GripItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Off-hand use always passes.
        if (hand != InteractionHand.MAIN_HAND || !hasPair(player)) {
            return InteractionResult.PASS;
        }
        // Active ODM gear takes over use.
        return player instanceof ServerPlayer serverPlayer && OdmServer.isActive(serverPlayer)
                ? InteractionResult.PASS : super.use(level, player, hand);
    }

    /**
     * True if the main-hand grip has a mounted blade and either the offhand
     * grip has one too or the main-hand grip carries a spare.
     */
    public static boolean hasPair(Player player) {
        ItemStack main = player.getMainHandItem();
        // Without a main-hand blade the result is false, whatever the off hand holds.
        if (HarnessServer.mountedBlade(main).isEmpty()) {
            return false;
        }
        return !HarnessServer.mountedBlade(player.getOffhandItem()).isEmpty()
                || !HarnessServer.spareBlade(main).isEmpty();
    }

}
