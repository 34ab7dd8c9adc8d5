/*
 * Handles player interaction with a recovery flag. It exposes a wide selection outline but only a
 * thin collision pole, and creates a RecoveryFlagBlockEntity to hold the stored contents. On the
 * server, using the block checks the stored owner: anyone else is only told who owns it, and the
 * owner's use is passed to RecoveryFlagServer.claim.
 */
package dev.zallavik.aot.block;

import dev.zallavik.aot.harness.RecoveryFlagServer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A flag holding a dead player's items; its collision is a thin pole. */
public final class RecoveryFlagBlock extends Block implements EntityBlock {
    /**
     * Block.box takes sixteenth-block units, so this outline runs from half a block left to half a
     * block right of the cell (-8 to 24) and three blocks high (48), covering the whole flag.
     */
    private static final VoxelShape SHAPE = Block.box(-8, 0, 3, 24, 48, 10);
    /**
     * A 4x4-unit pole centred in the cell and three blocks tall, so players only bump into the
     * mast and not the cloth.
     */
    private static final VoxelShape COLLISION = Block.box(6, 0, 6, 10, 48, 10);

    public RecoveryFlagBlock(BlockBehaviour.Properties settings) {
        super(settings);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RecoveryFlagBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return COLLISION;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level world,
            BlockPos pos,
            Player player,
            BlockHitResult hit
    ) {
        // The client reports success without acting; the claim itself happens only on the server.
        if (world.isClientSide()) return InteractionResult.SUCCESS;
        // PASS when the position holds no flag entity, so the interaction falls through to other
        // handlers.
        if (!(world.getBlockEntity(pos) instanceof RecoveryFlagBlockEntity flag)) return InteractionResult.PASS;
        // When no owner was stored, owner() is null and UUID.equals(null) is false, so every
        // player gets the owner message.
        if (!player.getUUID().equals(flag.owner())) {
            player.sendOverlayMessage(Component.translatable("message.kiwy_aot.recovery_flag.owner", flag.ownerName()));
            return InteractionResult.SUCCESS;
        }

        // On the server side a Player is a ServerPlayer, which the claim helper needs.
        RecoveryFlagServer.claim((ServerPlayer) player, flag);
        return InteractionResult.SUCCESS;
    }

    /** A creative player with gamemaster permission releases the flag's contents at their feet. */
    @Override
    public BlockState playerWillDestroy(Level world, BlockPos pos, BlockState state, Player player) {
        if (!world.isClientSide()
                && world.getBlockEntity(pos) instanceof RecoveryFlagBlockEntity flag
                && player.isCreative()
                && player instanceof ServerPlayer serverPlayer
                && serverPlayer.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
            RecoveryFlagServer.releaseAtFeet(player, flag);
        }
        // The parent call still runs after any release, so normal breaking behaviour is kept.
        return super.playerWillDestroy(world, pos, state, player);
    }
}
