package dev.zallavik.aot.client.odm.feel;

import com.zigythebird.playeranimcore.animation.AnimationData;
import com.zigythebird.playeranimcore.animation.layered.IAnimation;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import net.minecraft.world.entity.Avatar;

/**
 * The third-person reload arm pose as an animation layer. Active only while
 * {@link ThirdPersonReloads} reports a reload for the player.
 */
public final class ReloadArmLayer implements IAnimation {

    private final Avatar player;
    private float partial;

    public ReloadArmLayer(Avatar player) {
        this.player = player;
    }

    @Override
    public FirstPersonMode getFirstPersonMode() {
        return FirstPersonMode.VANILLA;
    }

    @Override
    public boolean isActive() {
        // Uses the partial tick stored by the last setupAnim call, which is 0 before the first
        // call.
        return ThirdPersonReloads.active(player, partial);
    }

    @Override
    public void setupAnim(AnimationData data) {
        this.partial = data.getPartialTick();
    }

    @Override
    public void get3DTransform(PlayerAnimBone bone) {
        // Only the two arm bones get the reload pose; any other bone is returned untouched.
        boolean right = bone.name.equals("right_arm");
        if (!right && !bone.name.equals("left_arm")) {
            return;
        }
        ReloadMotion.Pose p = ThirdPersonReloads.pose(player, right, partial);
        compose(bone, p, ThirdPersonReloads.weight(player, right, partial));
    }

    /**
     * Blend one arm toward the reload pose: the bone's existing rotation is scaled
     * by {@code 1 - weight}, then the pose's angles are added. Rig angles are radians
     * at the bone, degrees in {@link ReloadMotion}. Bones other than the arms are left alone.
     */
    public static void compose(PlayerAnimBone bone, ReloadMotion.Pose p, double weight) {
        if (!bone.name.equals("right_arm") && !bone.name.equals("left_arm")) {
            return;
        }
        // Weight 0.25 keeps 75% of the incoming rotation, and then the pose is added unscaled.
        // Rotation x takes pitch, y takes roll and z takes yaw.
        bone.rotation.mul((float) (1.0 - weight));
        bone.rotation.add(
                (float) Math.toRadians(p.pitch()),
                (float) Math.toRadians(p.roll()),
                (float) Math.toRadians(p.yaw()));
    }
}
