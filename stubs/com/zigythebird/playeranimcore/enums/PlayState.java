// Stand-in for the player animation library's PlayState (not served by any registry here).
package com.zigythebird.playeranimcore.enums;

public enum PlayState {
    CONTINUE,
    STOP
}
