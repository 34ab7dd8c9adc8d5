// Stand-in for the player animation library's MolangLoader (not served by any registry here).
package com.zigythebird.playeranimcore.molang;

import com.zigythebird.playeranimcore.animation.HumanoidAnimationController;

/** The expression engine of one controller; pose files here carry plain numbers only. */
public class MolangLoader {
    public static MolangLoader createNewEngine(HumanoidAnimationController controller) {
        return new MolangLoader();
    }
}
