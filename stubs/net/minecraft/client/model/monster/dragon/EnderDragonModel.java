// Stand-in for the game's EnderDragonModel (plain host stub).
package net.minecraft.client.model.monster.dragon;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;

public class EnderDragonModel extends EntityModel<EnderDragonRenderState> {
    public EnderDragonModel(ModelPart root) {
        super(root);
    }

    @Override
    public void setupAnim(EnderDragonRenderState state) {
        // Only resets the pose; the game's model animates it.
        super.setupAnim(state);
    }
}
