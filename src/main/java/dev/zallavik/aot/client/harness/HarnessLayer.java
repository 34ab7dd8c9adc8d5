/*
 * Draws the harness model on visible players whose legs slot holds a harness, and the ODM gear
 * model too when the harness reports it fitted. submit checks the legs stack, then calls bone for
 * the body and both legs. bone moves the pose to that vanilla model part and submits geometry for
 * whichever model contains the named bone. Models and render types are built once as statics and
 * shared by every layer instance.
 */
package dev.zallavik.aot.client.harness;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.client.render.GeoArmorModel;
import dev.zallavik.aot.harness.HarnessAccess;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.item.ItemStack;

/**
 * The harness drawn on the player, with the ODM gear on top when it is fitted.
 */
public class HarnessLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

    private static final String ROOT = "/assets/kiwy_aot/geckolib/models/armor/";

    private static final GeoArmorModel HARNESS =
            GeoArmorModel.load(ROOT + "odm_harness.geo.json");
    private static final GeoArmorModel ODM =
            GeoArmorModel.load(ROOT + "odm_gear.geo.json");

    private static final RenderType HARNESS_TYPE =
            RenderTypes.armorCutoutNoCull(KiwyAot.id("textures/armor/odm_harness.png"));
    private static final RenderType ODM_TYPE =
            RenderTypes.armorCutoutNoCull(KiwyAot.id("textures/armor/odm_gear.png"));

    public HarnessLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light,
                       AvatarRenderState state, float yRot, float xRot) {
        ItemStack legs = state.legsEquipment;
        // Only a visible player wearing the harness in the legs slot gets it drawn.
        if (legs == null || !HarnessAccess.isHarness(legs) || state.isInvisibleToPlayer) {
            return;
        }

        PlayerModel model = getParentModel();
        // The ODM check runs once per frame and is passed to all three bone calls, so the parts
        // always agree.
        boolean odm = HarnessAccess.hasOdm(legs);

        // Bone names must match the bone names in the geo files; a name a model lacks simply draws
        // nothing from that model.
        bone(poseStack, collector, model.body, "armorBody", light, odm);
        bone(poseStack, collector, model.rightLeg, "armorRightLeg", light, odm);
        bone(poseStack, collector, model.leftLeg, "armorLeftLeg", light, odm);
    }

    private static void bone(PoseStack poseStack, SubmitNodeCollector collector, ModelPart part,
                             String bone, int light, boolean odm) {
        // A hidden vanilla part hides the gear on it as well, and returning before pushPose keeps
        // the pose stack balanced.
        if (!part.visible) {
            return;
        }
        poseStack.pushPose();
        // Taking the part's pivot and rotation makes the geometry follow the limb as it animates.
        part.translateAndRotate(poseStack);
        // Each model is drawn only if it has this bone.
        if (HARNESS.has(bone)) {
            collector.submitCustomGeometry(poseStack, HARNESS_TYPE,
                    (pose, consumer) -> HARNESS.emit(bone, pose, consumer, light));
        }
        if (odm && ODM.has(bone)) {
            collector.submitCustomGeometry(poseStack, ODM_TYPE,
                    (pose, consumer) -> ODM.emit(bone, pose, consumer, light));
        }
        // Popping restores the pose, so the next bone starts from the same base transform.
        poseStack.popPose();
    }
}
