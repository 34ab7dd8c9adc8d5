// Stand-in for the game's CameraType (plain host stub).
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON,
    THIRD_PERSON_BACK,
    THIRD_PERSON_FRONT;

    public CameraType cycle() {
        return values()[(ordinal() + 1) % values().length];
    }

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
