// Stand-in for the player animation library's FirstPersonMode (not served by any registry here).
package com.zigythebird.playeranimcore.api.firstPerson;

public enum FirstPersonMode {
    NONE,
    VANILLA
}
