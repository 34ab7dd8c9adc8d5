package dev.zallavik.aot.odm;

import net.minecraft.world.phys.Vec3;

/**
 * Ender Dragon weak points — pure rules. Severing both wing joints makes the
 * dragon crash and lie stunned; a strike on the nape while it is stunned
 * ends the downed state.
 */
public final class DragonRules {
    /** Hit points each wing joint takes before it is severed. */
    public static final float JOINT_HEALTH = 30.0f;
    /** Speed multiplier while at least one wing joint is severed and the dragon still flies. */
    public static final float CRIPPLED_SPEED = 0.7f;
    /** Max distance below the desired height the altitude clamp drags a crippled dragon. */
    public static final double CRIPPLED_DROP = 8.0;
    /** Height above the floor that caps a crippled dragon's target height. */
    public static final double MIN_ALTITUDE = 6.0;
    /** Ticks the dragon stays stunned before it recovers enraged. */
    public static final int STUN_TICKS = 160;
    /** Ticks after which a crashing dragon counts as landed. */
    public static final int CRASH_TIMEOUT_TICKS = 100;

    public static final float NAPE_FRACTION = 0.4f;
    /** Speed multiplier once the dragon has recovered from a stun on its own. */
    public static final float ENRAGED_SPEED = 1.25f;
    /** Hooked ticks before the dragon starts shaking the hook off. */
    public static final int SHAKE_AFTER_TICKS = 80;
    /** Ticks between announcing the shake and executing it. */
    public static final int SHAKE_WINDUP = 20;

    /** Per-fight state. */
    public static final class Fight {
        /**
         * Index 0 and 1, one per wing. Any other index throws in joint and cutJoint.
         */
        private final float[] joints = {JOINT_HEALTH, JOINT_HEALTH};
        private Stage stage = Stage.FLYING;
        private int stageTicks;
        private boolean enraged;
        private int hookedTicks;
        /**
         * -1 means no shake windup is running.
         */
        private int shakeWindup = -1;

        public Stage stage() { return stage; }
        /** Set when the dragon recovers from a stun without a nape strike. */
        public boolean enraged() { return enraged; }

    /** Joint health of wing 0 or 1. */
    public float joint(int wing) { return joints[wing]; }

        /**
         * Downed covers both CRASHING and STUNNED.
         */
        public boolean downed() { return stage != Stage.FLYING; }
        public boolean stunned() { return stage == Stage.STUNNED; }
        /** Ticks spent in the current downed stage. */
        public int stageTicks() { return stageTicks; }

        /** True while a shake windup is running. */
        public boolean shaking() { return shakeWindup >= 0; }

        public int severed() {
            return (joints[0] <= 0.0f ? 1 : 0) + (joints[1] <= 0.0f ? 1 : 0);
        }

        /** A joint strike. @return true on the crash-triggering double sever. */
        public boolean cutJoint(int wing, float damage) {
            // Ignored while downed, for non-positive damage, or on an already severed joint.
            // Health floors at 0, so 30 takes three 12-damage hits: 18, 6, 0.
            if (downed() || damage <= 0.0f || joints[wing] <= 0.0f) return false;
            joints[wing] = Math.max(0.0f, joints[wing] - damage);
            // Only the second sever starts the crash, and any running shake is cancelled.
            if (severed() >= 2) {
                stage = Stage.CRASHING;
                stageTicks = 0;
                cancelShake();
                return true;
            }
            return false;
        }

        /** The crash connected: the dragon is stunned. */
        public void land() {
            // Only a crashing dragon can land; other stages ignore this.
            if (stage != Stage.CRASHING) return;
            stage = Stage.STUNNED;
            stageTicks = 0;
        }

        /** Advances the downed stages. @return true when a stun ran out and the dragon recovered enraged. */
        public boolean tickDowned() {
            if (stage == Stage.FLYING) return false;
            stageTicks++;
            // A crash that never connects becomes a stun after 100 ticks. land resets stageTicks,
            // so the stun is counted from 0 and downtime is at most 100 + 160.
            if (stage == Stage.CRASHING && stageTicks >= CRASH_TIMEOUT_TICKS) land();
            if (stage == Stage.STUNNED && stageTicks >= STUN_TICKS) {
                recover();
                // Nothing in Fight clears enraged once it is set.
                enraged = true;
                return true;
            }
            return false;
        }

        /** A nape strike on the stunned dragon; it recovers. */
        public boolean strikeNape() {
            if (!stunned()) return false;
            recover();
            return true;
        }

        /** Back to flying with both wing joints at 15 health. */
        private void recover() {
            // Joints come back at 15, half of JOINT_HEALTH, so the next crash needs less damage.
            // The shake was already cancelled when the crash began.
            joints[0] = 15f;
            joints[1] = 15f;
            stage = Stage.FLYING;
            stageTicks = 0;
            hookedTicks = 0;
        }

        /** Slower while a wing joint is severed and still flying; faster when enraged. */
        public float speedFactor() {
            // One severed joint in flight gives 0.7, or 0.875 when enraged. An enraged dragon with
            // intact joints gives 1.25.
            float crippled = severed() >= 1 && !downed() ? CRIPPLED_SPEED : 1.0f;
            return crippled * (enraged ? ENRAGED_SPEED : 1.0f);
        }

        /** Caps a crippled, flying dragon's target height near the floor,
         * dropping at most CRIPPLED_DROP below the desired height. */
        public double targetY(double desired, double altitudeFloor) {
            if (severed() == 0 || downed()) return desired;
            // With desired 80 and floor 60, min gives 66 but the drop limit raises it to 72. With
            // desired 70 and floor 60 the result is 66.
            return Math.max(Math.min(desired, altitudeFloor + MIN_ALTITUDE),
                    desired - CRIPPLED_DROP);
        }

        /**
         * Ticks the hook shake. Returns 1 when the shake is announced after
         * SHAKE_AFTER_TICKS hooked ticks, 2 when it executes after the windup,
         * 0 otherwise. An unhooked tick resets the hooked count.
         */
        public int tickShake(boolean steady) {
            // Going down clears both the hooked count and any windup.
            if (downed()) {
                hookedTicks = 0;
                cancelShake();
                return 0;
            }
            if (shakeWindup >= 0) {
                // The windup ignores steady. Set to 20 on the announce tick, it executes on the
                // 20th tick after.
                if (--shakeWindup > 0) return 0;
                shakeWindup = -1;
                hookedTicks = 0;
                return 2;
            }
            hookedTicks = steady ? hookedTicks + 1 : 0;
            // Announces on the 81st consecutive steady tick, since the count must exceed
            // SHAKE_AFTER_TICKS.
            if (hookedTicks <= SHAKE_AFTER_TICKS) return 0;
            shakeWindup = SHAKE_WINDUP;
            return 1;
        }

        private void cancelShake() { shakeWindup = -1; }
    }

    public enum Stage { FLYING, CRASHING, STUNNED }

    /** World point into a part's local frame (offset from the part origin, yaw removed). */
    public static net.minecraft.world.phys.Vec3 toPartLocal(
            net.minecraft.world.phys.Vec3 world, net.minecraft.world.phys.Vec3 anchor, float yRot) {
        // Inverse of fromPartLocal. With the same anchor and yaw, a round trip returns the world
        // point.
        return world.subtract(anchor).yRot((float) Math.toRadians(yRot));
    }

    /** Part-local position back into world space with the current yaw. */
    public static net.minecraft.world.phys.Vec3 fromPartLocal(
            net.minecraft.world.phys.Vec3 local, net.minecraft.world.phys.Vec3 anchor, float yRot) {
        // The yaw sign is opposite to toPartLocal to undo its rotation.
        return anchor.add(local.yRot((float) -Math.toRadians(yRot)));
    }

    public static int wing(int partIndex) {
        // Maps WING_1 and WING_2 to joint 0 and 1. Any other index gives -1, which cutJoint and
        // joint cannot take.
        return switch (partIndex) { case WING_1 -> 0; case WING_2 -> 1; default -> -1; };
    }

    public static final int HEAD = 0;
    public static final int NECK = 1;
    public static final int WING_1 = 6;
    public static final int WING_2 = 7;

    /**
     * Head or neck indices both count as the nape.
     */
    public static boolean nape(int partIndex) { return partIndex == HEAD || partIndex == NECK; }

    private DragonRules() {}
}
