// Stand-in for the game's ArmedEntityRenderState (plain host stub).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ArmedEntityRenderState extends LivingEntityRenderState {
    public ItemStack rightHandItemStack = ItemStack.EMPTY;
    public ItemStack leftHandItemStack = ItemStack.EMPTY;
    public final ItemStackRenderState rightHandItemState = new ItemStackRenderState();
    public final ItemStackRenderState leftHandItemState = new ItemStackRenderState();

    public static void extractArmedEntityRenderState(LivingEntity entity, ArmedEntityRenderState state,
                                                     ItemModelResolver resolver, float partialTick) {
        boolean mainRight = entity.getMainArm() == HumanoidArm.RIGHT;
        state.rightHandItemStack = mainRight ? entity.getMainHandItem() : entity.getOffhandItem();
        state.leftHandItemStack = mainRight ? entity.getOffhandItem() : entity.getMainHandItem();
        resolver.updateForLiving(state.rightHandItemState, state.rightHandItemStack,
                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, entity);
        resolver.updateForLiving(state.leftHandItemState, state.leftHandItemStack,
                ItemDisplayContext.THIRD_PERSON_LEFT_HAND, entity);
    }
}
