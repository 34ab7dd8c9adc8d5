// Stand-in for the game's BatchableSubmit (plain host stub).
package net.minecraft.client.renderer.feature.submit;

import net.minecraft.client.renderer.feature.FeatureRendererType;

public interface BatchableSubmit {
    FeatureRendererType<?> featureType();

    Object batchKey();
}
