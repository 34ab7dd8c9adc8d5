// Stand-in for the game's GuardianModel (plain host stub).
package net.minecraft.client.model.monster.guardian;

import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.GuardianRenderState;

public class GuardianModel extends EntityModel<GuardianRenderState> {
    private static final int SPIKE_COUNT = 12;
    private final ModelPart[] spikeParts = new ModelPart[SPIKE_COUNT];

    public GuardianModel(ModelPart root) {
        super(root);
        Function<String, ModelPart> parts = root.createPartLookup();
        for (int i = 0; i < SPIKE_COUNT; i++) {
            spikeParts[i] = parts.apply("spike" + i);
        }
    }

    @Override
    public void setupAnim(GuardianRenderState state) {
        // Only resets the pose; the game's model moves the spikes, tail and eye.
        super.setupAnim(state);
    }
}
