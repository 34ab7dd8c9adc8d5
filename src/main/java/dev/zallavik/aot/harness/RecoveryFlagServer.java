/*
 * Keeps a player's belongings in a recovery flag block and hands them back later. capture places
 * the flag near the player (or near world spawn), moves the inventory, harness contents and grip
 * blades into flag entries, takes the experience and records the position in LAST_FLAG.
 * restoreAfterRespawn, hooked to respawn by init, reads that record once to return retained
 * equipment and report the coordinates. claim returns everything to the owner and removes the
 * block, while releaseAtFeet empties the flag into any player's inventory. init also blocks
 * breaking the flag except by creative gamemasters.
 */
package dev.zallavik.aot.harness;

import dev.zallavik.aot.ModBlocks;
import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.block.RecoveryFlagBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;

public final class RecoveryFlagServer {
    /**
     * Written by capture and removed by restoreAfterRespawn, so each capture's retained equipment
     * is handed out at most once; a second capture before respawning replaces the earlier
     * position.
     */
    private static final Map<UUID, BlockPos> LAST_FLAG = new HashMap<>();

    private RecoveryFlagServer() {
    }

    public static void init() {
        // Returning false cancels the break. Other blocks break normally; a flag yields only to a
        // creative player with gamemaster permission, and everyone else, owner included, sees the
        // owner's name instead.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, entity) -> {
            if (!(entity instanceof RecoveryFlagBlockEntity flag)) return true;
            if (player.isCreative() && player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
                return true;
            }
            player.sendOverlayMessage(Component.translatable(
                "message.kiwy_aot.recovery_flag.owner",
                flag.ownerName()
            ));
            return false;
        });
        ServerPlayerEvents.AFTER_RESPAWN.register(RecoveryFlagServer::restoreAfterRespawn);
    }

    /**
     * Returns false without touching items when keepInventory is on or no spot is found. The flag
     * is placed and checked before anything is moved, so a failed placement loses nothing.
     */
    public static boolean capture(ServerPlayer player) {
        if (player.level().getGameRules().get(GameRules.KEEP_INVENTORY)) return false;
        ServerLevel level = player.level();
        BlockPos pos = findPlacement(level, player.blockPosition());
        if (pos == null) pos = spawnFallback(level);
        if (pos == null) return false;
        level.setBlock(pos, ModBlocks.RECOVERY_FLAG.defaultBlockState(), Block.UPDATE_ALL);
        // No flag entity at the new block: the block is taken away again and the player keeps
        // everything.
        if (!(level.getBlockEntity(pos) instanceof RecoveryFlagBlockEntity flag)) {
            level.removeBlock(pos, false);
            return false;
        }

        // Return loaned consumables and belt items first, then move the harness contents and the
        // inventory into the flag. Items with the curse of vanishing are deleted instead.
        ConsumableLoanServer.restore(player);
        BeltServer.restore(player);
        List<RecoveryFlagBlockEntity.Entry> entries = new ArrayList<>();
        Inventory inv = player.getInventory();
        // Only a harness without the vanishing curse is emptied here; a cursed one stays whole and
        // the inventory loop deletes it with its contents.
        ItemStack legs = player.getItemBySlot(EquipmentSlot.LEGS);
        NonNullList<ItemStack> harness = HarnessAccess.load(legs);
        boolean harnessItem = HarnessAccess.isHarness(legs);
        boolean rigged = harnessItem && !hasVanishingCurse(legs);
        if (rigged) {
            // The ODM gear stays inside the harness rather than becoming an entry; its gas is set
            // to retainedGas(MAX) = 50 whatever it held.
            ItemStack gear = harness.get(HarnessSlots.ODM);
            if (hasVanishingCurse(gear)) harness.set(HarnessSlots.ODM, ItemStack.EMPTY);
            else if (!gear.isEmpty()) HarnessComponents.setGas(gear, RecoveryFlagRules.retainedGas(OdmGas.MAX), OdmGas.MAX);
            // Each other filled slot becomes an entry with id 1000 + slot (the canister at 4 gives
            // 1004) and is cleared, so the harness saved back into legs keeps only the ODM before
            // it is copied below.
            for (int i = 0; i < HarnessSlots.SIZE; i++) {
                if (i == HarnessSlots.ODM || harness.get(i).isEmpty()) continue;
                ItemStack stored = harness.get(i);
                if (!hasVanishingCurse(stored)) {
                    entries.add(new RecoveryFlagBlockEntity.Entry(
                        RecoveryFlagRules.HARNESS_ENTRY_BASE + i,
                        RecoveryFlagRules.KIND_HARNESS_CONTENT,
                        stored
                    ));
                }
                harness.set(i, ItemStack.EMPTY);
            }
            HarnessAccess.save(legs, harness);
        }

        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty()) continue;
            if (hasVanishingCurse(stack)) {
                inv.setItem(i, ItemStack.EMPTY);
                continue;
            }
            // The emptied harness becomes retained equipment, given back at respawn instead of
            // waiting on the flag.
            if (rigged && i == RecoveryFlagRules.LEGS_INVENTORY_SLOT) {
                entries.add(new RecoveryFlagBlockEntity.Entry(
                    i,
                    RecoveryFlagRules.KIND_RETAINED_EQUIPMENT,
                    legs.copy()
                ));
                inv.setItem(i, ItemStack.EMPTY);
                continue;
            }
            ItemStack stored = stack.copy();
            // A grip's two mounted blades become separate entries with id 2000 + slot * 2 + side,
            // so a grip in slot 3 yields 2006 and 2007.
            if (stack.is(ModItems.GRIP)) {
                ItemContainerContents mounted =
                    stack.getOrDefault(HarnessComponents.MOUNTED_BLADE, ItemContainerContents.EMPTY);
                NonNullList<ItemStack> blades = NonNullList.withSize(2, ItemStack.EMPTY);
                mounted.copyInto(blades);
                stack.remove(HarnessComponents.MOUNTED_BLADE);
                for (int b = 0; b < blades.size(); b++) {
                    ItemStack blade = blades.get(b);
                    if (!blade.isEmpty() && !hasVanishingCurse(blade)) {
                        entries.add(new RecoveryFlagBlockEntity.Entry(
                            RecoveryFlagRules.MOUNTED_ENTRY_BASE + i * 2 + b,
                            RecoveryFlagRules.KIND_MOUNTED_BLADE,
                            blade
                        ));
                    }
                }
                // Copied again after removing the component, since the earlier copy still holds
                // the blades and would duplicate them.
                stored = stack.copy();
            }
            // Grips are retained equipment, so they come back bare at respawn while their blades
            // stay on the flag.
            int kind = stack.is(ModItems.GRIP)
                ? RecoveryFlagRules.KIND_RETAINED_EQUIPMENT
                : RecoveryFlagRules.KIND_ITEM;
            entries.add(new RecoveryFlagBlockEntity.Entry(i, kind, stored));
            inv.setItem(i, ItemStack.EMPTY);
        }

        // The death experience is stored on the flag and taken from the player.
        int xp = player.getExperienceReward(level, player.getLastHurtByMob());
        flag.initialize(player.getUUID(), player.getGameProfile().name(), level.getGameTime(), xp, entries);
        LAST_FLAG.put(player.getUUID(), pos.immutable());
        player.giveExperiencePoints(-player.totalExperience);
        player.experienceLevel = 0;
        player.experienceProgress = 0F;
        return true;
    }

    public static boolean didCapture(ServerPlayer player) {
        return LAST_FLAG.containsKey(player.getUUID());
    }

    /**
     * Gives the respawned player the retained equipment from their flag, in its original slot if
     * that is free, otherwise in a free slot or dropped. Then tells the player where the flag is.
     */
    static void restoreAfterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive) {
        // Removed first so the record is used once, even when the flag is gone.
        BlockPos pos = LAST_FLAG.remove(newPlayer.getUUID());
        if (pos == null) return;
        // Equipment returns only if a flag owned by this player still stands there in the death
        // level; the coordinates are sent either way.
        if (oldPlayer.level() instanceof ServerLevel deathLevel
            && deathLevel.getBlockEntity(pos) instanceof RecoveryFlagBlockEntity flag
            && newPlayer.getUUID().equals(flag.owner())) {
            for (RecoveryFlagBlockEntity.Entry entry : flag.takeRetainedEquipment()) {
                int slot = entry.slot();
                // The original slot is kept only when in range and empty; otherwise freeSlot picks
                // one, and -1 means the item is dropped.
                if (slot < 0
                    || slot >= newPlayer.getInventory().getContainerSize()
                    || !newPlayer.getInventory().getItem(slot).isEmpty()) {
                    slot = freeSlot(newPlayer);
                }
                if (slot < 0) {
                    newPlayer.drop(entry.stack().copy(), false, Prediction.SERVER_ONLY);
                } else {
                    newPlayer.getInventory().setItem(slot, entry.stack().copy());
                }
            }
        }
        newPlayer.sendSystemMessage(Component.translatable(
            "message.kiwy_aot.recovery_flag.coordinates",
            pos.getX(), pos.getY(), pos.getZ()
        ));
    }

    /**
     * Tests for an enchantment with the PREVENT_EQUIPMENT_DROP effect, which the curse of
     * vanishing carries.
     */
    private static boolean hasVanishingCurse(ItemStack stack) {
        return EnchantmentHelper.has(stack, EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP);
    }

    /**
     * Scans square rings of radius 0 to 8, nearest first, skipping cells inside the ring; ring 2
     * has 5*5 - 3*3 = 16 columns. Each column tries base + dy, base - dy and the surface height
     * for dy up to 12, returning the first valid spot or null after all 289 columns.
     */
    private static BlockPos findPlacement(ServerLevel level, BlockPos origin) {
        int x0 = origin.getX(), z0 = origin.getZ();
        for (int ring = 0; ring <= RecoveryFlagRules.SEARCH_RADIUS; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    int x = x0 + dx, z = z0 + dz;
                    int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    // Clamped to [minY + 1, maxY - 3] so the three-block flag fits vertically.
                    int base = Math.clamp(origin.getY(), level.getMinY() + 1,
                        level.getMaxY() - RecoveryFlagRules.FLAG_HEIGHT);
                    for (int dy = 0; dy <= 12; dy++) {
                        for (int y : new int[]{base + dy, base - dy, top}) {
                            BlockPos candidate = new BlockPos(x, y, z);
                            if (valid(level, candidate)) return candidate;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static BlockPos spawnFallback(ServerLevel level) {
        BlockPos spawn = level.getRespawnData().pos();
        return findPlacement(level, spawn);
    }

    /**
     * Needs three replaceable, fluid-free blocks from base upward inside the height range, loaded
     * chunks at both ends, and a sturdy-topped block below that is not magma.
     */
    private static boolean valid(ServerLevel level, BlockPos base) {
        if (base.getY() <= level.getMinY() || base.getY() + 2 >= level.getMaxY()) return false;
        if (!level.hasChunkAt(base) || !level.hasChunkAt(base.above(2))) return false;
        for (int dy = 0; dy < RecoveryFlagRules.FLAG_HEIGHT; dy++) {
            BlockState state = level.getBlockState(base.above(dy));
            if (!state.canBeReplaced() || !state.getFluidState().isEmpty()) return false;
        }
        BlockState below = level.getBlockState(base.below());
        return below.isFaceSturdy(level, base.below(), Direction.UP) && !below.is(Blocks.MAGMA_BLOCK);
    }

    /**
     * Returns the flag's contents to its owner: items to their original or a free slot, blades
     * back onto their grips, harness contents into the worn harness, anything else into the
     * inventory or dropped. Then removes the flag.
     */
    public static void claim(ServerPlayer player, RecoveryFlagBlockEntity flag) {
        // Nothing happens in a non-server level or for an ownerless flag; other players only get
        // the owner's name.
        if (!(player.level() instanceof ServerLevel level) || flag.owner() == null) return;
        if (!player.getUUID().equals(flag.owner())) {
            player.sendOverlayMessage(Component.translatable("message.kiwy_aot.recovery_flag.owner", flag.ownerName()));
            return;
        }
        // Maps each entry's stored slot to where it actually landed; the first pass must finish
        // before the blade pass, which finds grips through it.
        Map<Integer, Integer> restoredGripSlots = new HashMap<>();
        for (RecoveryFlagBlockEntity.Entry entry : List.copyOf(flag.entries())) {
            if (entry.kind() != RecoveryFlagRules.KIND_ITEM
                && entry.kind() != RecoveryFlagRules.KIND_RETAINED_EQUIPMENT) continue;
            int slot = entry.slot();
            if (slot < 0
                || slot >= player.getInventory().getContainerSize()
                || !player.getInventory().getItem(slot).isEmpty()) {
                slot = freeSlot(player);
            }
            if (slot < 0) player.drop(entry.stack().copy(), false, Prediction.SERVER_ONLY);
            else {
                player.getInventory().setItem(slot, entry.stack().copy());
                restoredGripSlots.put(entry.slot(), slot);
            }
        }
        for (RecoveryFlagBlockEntity.Entry entry : List.copyOf(flag.entries())) {
            if (entry.kind() == RecoveryFlagRules.KIND_MOUNTED_BLADE) {
                // Entry 2007 gives encoded 7, grip slot 3, side 1. A grip that moved is found
                // through the map; otherwise its original slot is checked.
                int encoded = entry.slot() - RecoveryFlagRules.MOUNTED_ENTRY_BASE;
                int gripSlot = encoded / 2;
                int actualSlot = restoredGripSlots.getOrDefault(gripSlot, gripSlot);
                ItemStack grip = actualSlot >= 0
                    && actualSlot < player.getInventory().getContainerSize()
                    ? player.getInventory().getItem(actualSlot)
                    : ItemStack.EMPTY;
                ItemStack blade = entry.stack().copy();
                // Only a grip in that slot takes the blade, at side encoded % 2; otherwise the
                // blade goes to the inventory or the ground.
                if (grip.is(ModItems.GRIP)) {
                    NonNullList<ItemStack> mounted = NonNullList.withSize(2, ItemStack.EMPTY);
                    grip.getOrDefault(HarnessComponents.MOUNTED_BLADE, ItemContainerContents.EMPTY).copyInto(mounted);
                    mounted.set(encoded % 2, blade);
                    grip.set(HarnessComponents.MOUNTED_BLADE, ItemContainerContents.fromItems(mounted));
                } else {
                    deliver(player, blade);
                }
            } else if (entry.kind() == RecoveryFlagRules.KIND_HARNESS_CONTENT) {
                // Goes into slot id - 1000 of the worn harness when that slot is empty; with no
                // harness or an occupied slot it is delivered instead.
                int slot = entry.slot() - RecoveryFlagRules.HARNESS_ENTRY_BASE;
                ItemStack harness = HarnessAccess.harness(player);
                if (harness.isEmpty()) {
                    deliver(player, entry.stack().copy());
                    continue;
                }
                NonNullList<ItemStack> contents = HarnessAccess.load(harness);
                if (contents.get(slot).isEmpty()) {
                    contents.set(slot, entry.stack().copy());
                    HarnessAccess.save(harness, contents);
                } else {
                    deliver(player, entry.stack().copy());
                }
            }
        }
        // Experience is read before clearPayload; the sound, particles and block removal follow.
        int experience = flag.experience();
        flag.clearPayload();
        if (experience > 0) player.giveExperiencePoints(experience);
        level.playSound(null, flag.getBlockPos(), SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 0.8F, 0.8F);
        level.sendParticles(ParticleTypes.CLOUD,
            flag.getBlockPos().getX() + 0.5, flag.getBlockPos().getY() + 1, flag.getBlockPos().getZ() + 0.5,
            12, 0.3, 0.5, 0.3, 0.02);
        level.removeBlock(flag.getBlockPos(), false);
    }

    /** Gives every stored item and the stored experience to {@code player}, dropping what doesn't fit. */
    public static void releaseAtFeet(Player player, RecoveryFlagBlockEntity flag) {
        for (RecoveryFlagBlockEntity.Entry entry : flag.entries()) {
            if (entry.kind() == RecoveryFlagRules.KIND_ITEM
                || entry.kind() == RecoveryFlagRules.KIND_RETAINED_EQUIPMENT
                || entry.kind() == RecoveryFlagRules.KIND_HARNESS_CONTENT) {
                ItemStack stack = entry.stack().copy();
                if (!player.getInventory().add(stack) && !stack.isEmpty()) {
                    player.drop(stack, false, Prediction.SERVER_ONLY);
                }
            } else {
                ItemStack blade = entry.stack().copy();
                if (!player.getInventory().add(blade) && !blade.isEmpty()) {
                    player.drop(blade, false, Prediction.SERVER_ONLY);
                }
            }
        }
        if (flag.experience() > 0) player.giveExperiencePoints(flag.experience());
        flag.clearPayload();
    }

    /**
     * Armour slots 36 to 39 are skipped; returns -1 when main inventory and offhand are full.
     */
    private static int freeSlot(ServerPlayer player) {
        // Main inventory (0..35) first, then the offhand (40); armour slots are not used.
        for (int slot = 0; slot < 36; slot++) {
            if (player.getInventory().getItem(slot).isEmpty()) return slot;
        }
        return player.getInventory().getItem(40).isEmpty()
            ? 40
            : -1;
    }

    private static void deliver(ServerPlayer player, ItemStack stack) {
        if (!player.getInventory().add(stack) && !stack.isEmpty()) {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        }
    }
}
