// Stand-in for the game's EntityRenderer (plain host stub).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final ItemModelResolver itemModelResolver;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.itemModelResolver = context.getItemModelResolver();
    }

    public abstract S createRenderState();

    protected AABB getBoundingBoxForCulling(T entity, float partialTick) {
        return entity.getBoundingBoxForCulling();
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.x = entity.xo + (entity.getX() - entity.xo) * partialTick;
        state.y = entity.yo + (entity.getY() - entity.yo) * partialTick;
        state.z = entity.zo + (entity.getZ() - entity.zo) * partialTick;
        state.ageInTicks = entity.tickCount + partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        // The stand-in has no glowing entities or teams, so no entity gets an outline of its own.
        state.outlineColor = EntityRenderState.NO_OUTLINE;
        // Distance is measured to the local player, not the camera as in the game, and is left
        // unset when there is no player.
        Entity camera = Minecraft.getInstance().player;
        if (camera != null) {
            double dx = camera.getX() - state.x;
            double dy = camera.getY() - state.y;
            double dz = camera.getZ() - state.z;
            state.distanceToCameraSq = dx * dx + dy * dy + dz * dz;
        }
    }

    /**
     * Empty here; the game submits name tags and leashes.
     */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
    }
}
