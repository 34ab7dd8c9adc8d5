/*
 * Computes client-side ODM sound decisions from plain values. localMask turns the player's
 * movement state into a bit mask of active voices, voiceMask folds the refill bit into the gas
 * voice, and pitch and volume scale each voice by speed, saturating at 2.5. Envelope and Cooldowns
 * each keep their own state per instance, for fading a voice in and out and for rate-limiting
 * repeated sounds by id.
 */
package dev.zallavik.aot.odm;

import java.util.HashMap;
import java.util.Map;

public final class OdmSoundRules {
    public static final int GAS = 1;
    public static final int REEL = 2;
    public static final int WIND = 4;
    public static final int REFILL = 8;
    public static final int FADE_TICKS = 4;

    private OdmSoundRules() {
    }

    /**
     * Matching by suffix ignores any namespace prefix on the id. Ids not listed here get 3 ticks.
     */
    public static int cooldownTicks(String soundId) {
        if (soundId.endsWith("odm.hook")) return 6;
        if (soundId.endsWith("odm.dash") || soundId.endsWith("odm.empty")) return 8;
        if (soundId.endsWith("odm.anchor")) return 4;
        if (soundId.endsWith("odm.cut")) return 5;
        return 3;
    }

    public static int localMask(boolean equipped, boolean boosting, boolean motorPower, boolean reeling,
                                boolean airborne, double speed, boolean sourceRefilled) {
        int mask = sourceRefilled ? REFILL : 0;
        // The refill bit survives even when the gear is not equipped; every other voice needs
        // equipment.
        if (!equipped) return mask;
        if (boosting && motorPower) mask |= GAS;
        if (reeling) mask |= REEL;
        if (airborne && speed > 0.6D) mask |= WIND;
        return mask;
    }

    /** Folds the refill bit into the gas voice. */
    public static int voiceMask(int localMask) {
        // For example REFILL|REEL = 10 becomes REEL|GAS = 3, so the refill sound plays on the gas
        // voice.
        return (localMask & ~REFILL) | ((localMask & REFILL) != 0 ? GAS : 0);
    }

    public static float pitch(int group, double speed) {
        // Speed 1.25 gives a scale of 0.5, so the reel pitch is 0.75 + 0.325 = 1.075 and any other
        // group gets 1.025.
        float speedScale = (float) Math.clamp(speed / 2.5D, 0.0D, 1.0D);
        if (group == REEL) return 0.75F + speedScale * 0.65F;
        return 0.9F + speedScale * 0.25F;
    }

    public static float volume(int group, double speed) {
        float speedScale = (float) Math.clamp(speed / 2.5D, 0.0D, 1.0D);
        if (group == WIND) return 0.35F * speedScale;
        return group == REEL ? 0.18F + 0.2F * speedScale : 0.48F;
    }

    public static final class Envelope {
        private float level;

        public float tick(boolean targetOn) {
            // Rises 0.5 per tick and falls 0.25 per tick, so a voice reaches full level in 2 ticks
            // and fades out in 4.
            level = Math.clamp(level + (targetOn ? 2F / FADE_TICKS : -1F / FADE_TICKS), 0F, 1F);
            return level;
        }

        public float level() {
            return level;
        }
    }

    public static final class Cooldowns {
        private final Map<String, Long> until = new HashMap<>();

        public boolean allow(String id, long tick, int ticks) {
            // An id never seen before defaults to Long.MIN_VALUE and always passes. A tick equal
            // to the stored limit also passes, so ticks = 6 at tick 10 blocks that id through tick
            // 15 only.
            if (tick < until.getOrDefault(id, Long.MIN_VALUE)) return false;
            until.put(id, tick + ticks);
            return true;
        }

        public void clear() {
            until.clear();
        }
    }
}
