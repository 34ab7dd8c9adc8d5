// Stand-in for the game's MultiPlayerGameMode (plain host stub).
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * The client's side of playing: each action runs on the local player, then on its server copy (the
 * player at the other end of the client's connection), as the action's packet would carry it.
 */
public class MultiPlayerGameMode {
    /** The block a held attack is breaking, and how far (1 breaks it); null when none. */
    private BlockPos destroyBlockPos;
    private float destroyProgress;

    public void dropItem(LocalPlayer player, boolean entireStack) {
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) return;
        ItemStack dropped = held.split(entireStack ? held.getCount() : 1);
        player.drop(dropped, false, Prediction.SERVER_ONLY);
        ServerPlayer server = server(player);
        if (server != null) {
            ItemStack serverHeld = server.getMainHandItem();
            server.drop(serverHeld.split(entireStack ? serverHeld.getCount() : 1), false, Prediction.SERVER_ONLY);
        }
    }

    /** Use on a block: the block's use with the item, with an empty hand, then the item's use on it. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = performUseItemOn(player, hand, hit);
        ServerPlayer server = server(player);
        if (server != null) performUseItemOn(server, hand, hit);
        return result;
    }

    /** Use in the air: the held item's use. */
    public InteractionResult useItem(LocalPlayer player, InteractionHand hand) {
        InteractionResult result = performUseItem(player, hand);
        ServerPlayer server = server(player);
        if (server != null) performUseItem(server, hand);
        return result;
    }

    /** The swap-hands key: main hand and offhand trade places, on the server copy too. */
    public void swapHands(LocalPlayer player) {
        for (net.minecraft.world.entity.player.Player side : new net.minecraft.world.entity.player.Player[] {player, server(player)}) {
            if (side == null) continue;
            ItemStack offhand = side.getOffhandItem();
            side.setItemInHand(InteractionHand.OFF_HAND, side.getMainHandItem());
            side.setItemInHand(InteractionHand.MAIN_HAND, offhand);
        }
    }

    public void releaseUsingItem(LocalPlayer player) {
        player.stopUsingItem();
        ServerPlayer server = server(player);
        if (server != null) server.stopUsingItem();
    }

    /**
     * Attacking a block: in creative it breaks at once, in survival it starts breaking (at once when a tick's
     * progress is enough); true when it broke, false when it did not or a listener or the block refuses.
     */
    public boolean startDestroyBlock(BlockPos pos, Direction direction, LocalPlayer player) {
        destroyBlockPos = null;
        if (AttackBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, pos, direction)
                != InteractionResult.PASS) return false;
        if (!player.isCreative() && progressPerTick(player, pos) < 1.0f) {
            destroyBlockPos = pos;
            destroyProgress = 0.0f;
            return false;
        }
        ServerPlayer server = server(player);
        return server != null && destroyBlock(server, pos, direction);
    }

    /** A held attack: the block being broken gains this tick's progress and breaks at 1; another block starts over. */
    public boolean continueDestroyBlock(BlockPos pos, Direction direction, LocalPlayer player) {
        if (!pos.equals(destroyBlockPos)) return startDestroyBlock(pos, direction, player);
        destroyProgress += progressPerTick(player, pos);
        if (destroyProgress < 1.0f) return true;
        destroyBlockPos = null;
        ServerPlayer server = server(player);
        return server != null && destroyBlock(server, pos, direction);
    }

    public void stopDestroyBlock() {
        destroyBlockPos = null;
    }

    /** A tick's share of breaking: the player's destroy speed over the block's hardness, 30 ticks a hardness with the right tool, 100 without. */
    private static float progressPerTick(Player player, BlockPos pos) {
        BlockState state = player.level().getBlockState(pos);
        float hardness = state.getDestroySpeed(player.level(), pos);
        if (hardness < 0.0f) return 0.0f;
        return player.getDestroySpeed(state) / hardness / (player.hasCorrectToolForDrops(state) ? 30.0f : 100.0f);
    }

    /** Attacking an entity: the client's listeners, then on the server its listeners and the player's own attack. */
    public void attack(LocalPlayer player, Entity target) {
        EntityHitResult hit = new EntityHitResult(target, target.position());
        if (AttackEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, target, hit)
                != InteractionResult.PASS) return;
        ServerPlayer server = server(player);
        Entity serverTarget = server == null ? null : server.level().getEntity(target.getId());
        if (serverTarget != null && !player.isSpectator() && AttackEntityCallback.EVENT.invoker()
                .interact(server, server.level(), InteractionHand.MAIN_HAND, serverTarget, hit) == InteractionResult.PASS) {
            server.attack(serverTarget);
        }
        player.resetAttackStrengthTicker();
    }

    /** What the server's entity data tells the client: a use the server ended ends on the client too. */
    public void tick(LocalPlayer player) {
        ServerPlayer server = server(player);
        if (server != null && player.isUsingItem() && !server.isUsingItem()) player.stopUsingItem();
    }

    private static boolean destroyBlock(ServerPlayer player, BlockPos pos, Direction direction) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || player.isSpectator()) return false;
        if (AttackBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, pos, direction)
                != InteractionResult.PASS) return false;
        if (!player.isCreative() && state.getDestroySpeed(level, pos) < 0) return false;
        BlockEntity entity = level.getBlockEntity(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, entity)) return false;
        state.getBlock().playerWillDestroy(level, pos, state, player);
        if (!level.removeBlock(pos, false)) return false;
        // The block's loot, with the right tool: of the stand-in's blocks only the cobweb has one, a string.
        if (!player.isCreative() && state.is(Blocks.COBWEB) && player.hasCorrectToolForDrops(state)) {
            Block.popResource(level, pos, new ItemStack(Items.STRING));
        }
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, entity);
        return true;
    }

    private static InteractionResult performUseItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        Level level = player.level();
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        ItemStack stack = player.getItemInHand(hand);
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && holding)) {
            InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (consumes(result)) return result;
            if (result instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                result = state.useWithoutItem(level, player, hit);
                if (consumes(result)) return result;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        return stack.getItem().useOn(new UseOnContext(level, player, hand, stack, hit));
    }

    private static InteractionResult performUseItem(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        return stack.getItem().use(player.level(), player, hand);
    }

    private static boolean consumes(InteractionResult result) {
        return result instanceof InteractionResult.Success || result instanceof InteractionResult.Fail;
    }

    /** The server's copy of the player, brought up to the input the client has sent before the action. */
    private static ServerPlayer server(LocalPlayer player) {
        ServerPlayer server = ClientPlayNetworking.connection;
        if (server == null) return null;
        server.setShiftKeyDown(player.isShiftKeyDown());
        server.getInventory().setSelectedSlot(player.getInventory().getSelectedSlot());
        server.setYRot(player.getYRot());
        server.setXRot(player.getXRot());
        return server;
    }
}
