// Stand-in for the SDL mouse device's SDLMouse.
package org.lwjgl.sdl;

public class SDLMouse {
    /** Held mouse buttons, bit (button - 1) per button. */
    public static int buttonMask;

    public static int nSDL_GetMouseState(long x, long y) {
        return buttonMask;
    }
}
