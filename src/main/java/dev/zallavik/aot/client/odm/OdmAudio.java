package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.ModSounds;
import dev.zallavik.aot.odm.OdmAudioPayload;
import dev.zallavik.aot.odm.OdmLink;
import dev.zallavik.aot.odm.OdmSoundRules;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * Client-side ODM gear audio: keeps one looping sound per (player, voice) in line with the local
 * player's state and the voice masks other players announce via {@link OdmAudioPayload}.
 */
public final class OdmAudio {

    private OdmAudio() {}

    /** Another player's voice mask as last announced; dropped once {@code expires} has passed. */
    private record Remote(int mask, long expires) {}

    /** Announced voices of players, by entity id. */
    private static final Map<Integer, Remote> remote = new HashMap<>();

    /** Playing loops, one per (entity, kind). */
    private record Voice(int owner, int kind) {}

    private static final Map<Voice, OdmLoopSound> loops = new HashMap<>();
    private static final OdmSoundRules.Cooldowns cooldowns = new OdmSoundRules.Cooldowns();
    /**
     * The level last seen. Any change, including to null, resets all audio.
     */
    private static Object world;
    /**
     * Counts only unpaused ticks with a player present. Expiry and cooldowns run on this counter,
     * so they freeze while paused.
     */
    private static long tick;

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(OdmAudioPayload.TYPE, (payload, context) -> {
            // An announcement stays valid for 12 ticks after it is handled on the client thread.
            context.client().execute(() -> remote.put(payload.playerId(),
                    new Remote(payload.mask(), tick + 12L)));
        });
        ClientTickEvents.END_CLIENT_TICK.register(OdmAudio::update);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
    }

    /** Plays a one-shot sound bound to the player, subject to the per-sound cooldown. */
    public static void oneShot(Entity player, SoundEvent sound, float volume, float pitch) {
        // The cooldown is keyed by the sound id string.
        String id = sound.location().toString();
        if (!cooldowns.allow(id, tick, OdmSoundRules.cooldownTicks(id))) return;
        Minecraft.getInstance().getSoundManager().play(new EntityBoundSoundInstance(
                sound, SoundSource.PLAYERS, volume, pitch, player, player.getRandom().nextLong()));
    }

    /** Each tick, brings the playing loops in line with the wanted voice masks of all owners. */
    private static void update(Minecraft mc) {
        if (world != mc.level) { reset(); world = mc.level; }
        if (mc.level == null || mc.player == null) return;
        if (mc.isPaused()) return;
        tick += 1;
        // Age out stale remote announcements and those of entities no longer in the level.
        remote.entrySet().removeIf(e -> e.getValue().expires < tick
                || mc.level.getEntity(e.getKey()) == null);
        // The local player's refill bit is read from its announced entry before that entry is
        // replaced by the locally computed mask.
        Map<Integer, Integer> wanted = new HashMap<>();
        remote.forEach((id, r) -> wanted.put(id, r.mask));
        // Bit 8 of the announced mask marks refilling.
        boolean refill = (wanted.getOrDefault(mc.player.getId(), 0) & 8) != 0;
        boolean local = mc.player.isAlive() && !mc.player.isSpectator()
                && !mc.player.isPassenger()
                && OdmClient.isActive()
                && OdmLink.hasEquipment(mc.player);
        boolean engaged = OdmClient.hookLatched(0) || OdmClient.hookLatched(1);
        int localMask = OdmSoundRules.localMask(local,
                engaged && OdmClient.isBoosting(), OdmLink.hasGas(mc.player, 1),
                engaged && OdmClient.isReeling(), !mc.player.onGround(),
                mc.player.getDeltaMovement().length(), refill);
        wanted.put(mc.player.getId(), localMask);
        // Turns state masks into voice bits 1, 2 and 4.
        wanted.replaceAll((id, m) -> OdmSoundRules.voiceMask(m));
        // Drop finished loops, then tell the rest whether they are still wanted.
        loops.entrySet().removeIf(e -> e.getValue().isStopped());
        for (Map.Entry<Voice, OdmLoopSound> e : loops.entrySet()) {
            boolean want = (wanted.getOrDefault(e.getKey().owner, 0) & e.getKey().kind) != 0;
            e.getValue().wanted(want);
        }
        // Start a loop for every wanted voice that has none yet (1 = gas, 2 = reel, 4 = wind).
        wanted.forEach((owner, mask) -> {
            Entity entity = mc.level.getEntity(owner);
            // Dead or removed owners never get new loops.
            if (entity == null || !entity.isAlive() || entity.isRemoved()) return;
            for (int kind : new int[] { 1, 2, 4 }) {
                Voice key = new Voice(owner, kind);
                if ((mask & kind) == 0 || loops.containsKey(key)) continue;
                SoundEvent sound = kind == 2 ? ModSounds.ODM_REEL
                        : kind == 4 ? ModSounds.ODM_WIND : ModSounds.ODM_GAS;
                OdmLoopSound loop = new OdmLoopSound(entity, sound, kind);
                loops.put(key, loop);
                mc.getSoundManager().play(loop);
            }
        });
    }

    /** Stops every loop and clears all state, cooldowns included. */
    public static void reset() {
        var sounds = Minecraft.getInstance().getSoundManager();
        // Each loop is disposed and also stopped in the sound manager.
        loops.values().forEach(loop -> { loop.dispose(); sounds.stop(loop); });
        loops.clear();
        remote.clear();
        cooldowns.clear();
        tick = 0;
    }

    /** Number of loops still playing. */
    public static int activeLoopCount() {
        var sounds = Minecraft.getInstance().getSoundManager();
        // A loop counts only while it is not stopped and the sound manager still reports it
        // active.
        return (int) loops.values().stream()
                .filter(loop -> !loop.isStopped() && sounds.isActive(loop)).count();
    }
}
