// Stand-in for the game's FeatureRenderer (plain host stub).
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.List;

import net.minecraft.client.renderer.feature.submit.BatchableSubmit;
import net.minecraft.client.renderer.oit.OitStage;

public interface FeatureRenderer<T extends BatchableSubmit> extends AutoCloseable {
    void prepareGroup(FeatureFrameContext context, List<T> group, boolean translucent);

    void executeGroup(FeatureFrameContext context, OitStage stage, RenderPass pass, int groupIndex,
                      List<T> group, boolean translucent);

    @Override
    void close();
}
