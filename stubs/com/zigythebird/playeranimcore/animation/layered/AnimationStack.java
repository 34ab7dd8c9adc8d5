// Stand-in for the player animation library's AnimationStack (not served by any registry here).
package com.zigythebird.playeranimcore.animation.layered;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.zigythebird.playeranimcore.animation.AnimationData;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

/** The layers of one player, applied in rising priority so the highest one lands last. */
public class AnimationStack implements IAnimation {
    private final List<Layer> layers = new ArrayList<>();

    public void addAnimLayer(int priority, IAnimation layer) {
        layers.add(new Layer(priority, layer));
        layers.sort(Comparator.comparingInt(Layer::priority));
    }

    @Override
    public boolean isActive() {
        return layers.stream().anyMatch(l -> l.animation().isActive());
    }

    @Override
    public void tick(AnimationData data) {
        for (Layer layer : layers) {
            if (layer.animation().isActive()) layer.animation().tick(data);
        }
    }

    @Override
    public void setupAnim(AnimationData data) {
        for (Layer layer : layers) {
            if (layer.animation().isActive()) layer.animation().setupAnim(data);
        }
    }

    @Override
    public void get3DTransform(PlayerAnimBone bone) {
        for (Layer layer : layers) {
            if (layer.animation().isActive()) layer.animation().get3DTransform(bone);
        }
    }

    private record Layer(int priority, IAnimation animation) {
    }
}
