package dev.zallavik.aot.client.odm;

import java.util.Map;

/** Duck interface carrying a per-bone mob pose. */
public interface TelegraphState {

    /** Per-bone float arrays keyed by bone name. */
    Map<String, float[]> kiwy$mobPose();

    /** Replaces the stored per-bone pose. */
    void kiwy$setMobPose(Map<String, float[]> pose);
}
