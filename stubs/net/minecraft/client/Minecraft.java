// Stand-in for the game's Minecraft (plain host stub).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayDeque;
import java.util.Optional;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.FirstPersonHandsAndItems;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final MouseHandler mouseHandler = new MouseHandler();
    /** The items the first-person hands show, with their equip heights. */
    public final FirstPersonHandsAndItems handsAndItems = new FirstPersonHandsAndItems();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public final ParticleEngine particleEngine = new ParticleEngine();
    private Entity cameraEntity;
    private final Window window;
    private final ResourceManager resourceManager;
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final SoundManager soundManager = new SoundManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    /**
     * The partial tick stays 1 until the host sets another tracker, unlike the game's per-frame
     * value.
     */
    private DeltaTracker deltaTracker = DeltaTracker.ONE;
    /**
     * Tasks wait in a plain queue until runAllTasks, whichever thread calls execute; the game's
     * task queue is concurrent.
     */
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    /**
     * Only what the host sets with setFps; the game counts frames itself.
     */
    private int fps;
    private int rightClickDelay;

    public Minecraft(Window window, ResourceManager resourceManager) {
        this.window = window;
        this.resourceManager = resourceManager;
        this.gameMode = new MultiPlayerGameMode();
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public void setDeltaTracker(DeltaTracker deltaTracker) {
        this.deltaTracker = deltaTracker;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public Entity getCameraEntity() {
        // Falls back to the player while no camera entity is set.
        return cameraEntity != null ? cameraEntity : player;
    }

    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity;
    }

    public boolean isPaused() {
        // Any pause screen pauses here, where the game also requires single-player.
        return gui.screen() != null && gui.screen().isPauseScreen();
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks; the host calls it before each tick, as the game's loop does. */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public void tick() {
        if (gameMode != null && player != null) gameMode.tick(player);
        if (player != null) handsAndItems.tick(player);
        hitResult = player == null ? null : pick(player);
        particleEngine.tick();
        if (rightClickDelay > 0) rightClickDelay--;
        handleKeybinds();
    }

    private void handleKeybinds() {
        if (player == null) return;
        for (int slot = 0; slot < 9; slot++) {
            while (options.keyHotbarSlots[slot].consumeClick()) {
                player.getInventory().setSelectedSlot(slot);
            }
        }
        while (options.keyTogglePerspective.consumeClick()) {
            options.setCameraType(options.getCameraType().cycle());
        }
        while (options.keySwapOffhand.consumeClick()) {
            if (gameMode != null) gameMode.swapHands(player);
        }
        while (options.keyDrop.consumeClick()) {
            if (gameMode != null) gameMode.dropItem(player, false);
        }
        while (options.keyAttack.consumeClick()) {
            startAttack();
        }
        continueAttack(options.keyAttack.isDown());
        while (options.keyUse.consumeClick()) {
            startUseItem();
        }
        // A held use key repeats every 4 ticks; an item in use is released with the key.
        if (player.isUsingItem()) {
            if (!options.keyUse.isDown() && gameMode != null) gameMode.releaseUsingItem(player);
        } else if (options.keyUse.isDown() && rightClickDelay == 0) {
            startUseItem();
        }
    }

    private boolean startAttack() {
        if (player == null || hitResult == null) return false;
        if (hitResult instanceof BlockHitResult block && hitResult.getType() == HitResult.Type.BLOCK) {
            boolean broken = gameMode != null && gameMode.startDestroyBlock(block.getBlockPos(), block.getDirection(), player);
            player.swing(InteractionHand.MAIN_HAND);
            return broken;
        }
        if (hitResult instanceof EntityHitResult entity && gameMode != null) gameMode.attack(player, entity.getEntity());
        // A miss only swings the arm; no miss cooldown is started, as the game does.
        player.swing(InteractionHand.MAIN_HAND);
        return hitResult.getType() == HitResult.Type.ENTITY;
    }

    /** A held attack keeps breaking the block looked at; letting go, or looking away, stops. */
    private void continueAttack(boolean down) {
        if (gameMode == null) return;
        if (down && hitResult instanceof BlockHitResult block && hitResult.getType() == HitResult.Type.BLOCK
                && !player.level().getBlockState(block.getBlockPos()).isAir()) {
            if (gameMode.continueDestroyBlock(block.getBlockPos(), block.getDirection(), player)) player.swing(InteractionHand.MAIN_HAND);
        } else {
            gameMode.stopDestroyBlock();
        }
    }

    /** Each hand in turn: use on the looked-at block, then use of the item; the first that acts ends it. */
    private void startUseItem() {
        rightClickDelay = 4;
        if (player == null || gameMode == null || player.isUsingItem()) return;
        for (InteractionHand hand : InteractionHand.values()) {
            // An entity looked at is never interacted with here, unlike the game, which tries the
            // entity before the item.
            if (hitResult instanceof BlockHitResult block && hitResult.getType() == HitResult.Type.BLOCK) {
                InteractionResult result = gameMode.useItemOn(player, hand, block);
                if (result instanceof InteractionResult.Success success) {
                    if (success.swingHand()) player.swing(hand);
                    return;
                }
                if (result instanceof InteractionResult.Fail) return;
            }
            if (player.getItemInHand(hand).isEmpty()) continue;
            InteractionResult result = gameMode.useItem(player, hand);
            if (result instanceof InteractionResult.Success success) {
                if (success.swingHand()) player.swing(hand);
                return;
            }
            if (result instanceof InteractionResult.Fail) return;
        }
    }

    /** The looked-at block within the player's block reach, or a nearer living entity within its entity reach. */
    private static HitResult pick(LocalPlayer player) {
        HitResult block = player.pick(player.blockInteractionRange(), 1.0f, false);
        Vec3 eye = player.getEyePosition();
        double best = block.getType() == HitResult.Type.MISS ? Double.MAX_VALUE : eye.distanceToSqr(block.getLocation());
        Vec3 end = eye.add(player.getViewVector(1.0f).scale(player.entityInteractionRange()));
        HitResult found = block;
        for (Entity entity : player.level().getEntities(player, player.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0),
                e -> e.isPickable() && e.isAlive())) {
            Optional<Vec3> at = entity.getBoundingBox().clip(eye, end);
            if (at.isPresent() && eye.distanceToSqr(at.get()) < best) {
                best = eye.distanceToSqr(at.get());
                found = new EntityHitResult(entity, at.get());
            }
        }
        return found;
    }
}
