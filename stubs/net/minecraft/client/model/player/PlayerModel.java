// Stand-in for the game's PlayerModel (plain host stub).
package net.minecraft.client.model.player;

import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends EntityModel<AvatarRenderState> {
    public final ModelPart body;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public PlayerModel(ModelPart root) {
        super(root);
        Function<String, ModelPart> parts = root.createPartLookup();
        // A missing part gives null here, whereas the game's getChild lookup throws.
        this.body = parts.apply("body");
        this.rightLeg = parts.apply("right_leg");
        this.leftLeg = parts.apply("left_leg");
    }
}
