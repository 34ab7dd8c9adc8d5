// Stand-in for the player animation library's PlayerAnimBone (not served by any registry here).
package com.zigythebird.playeranimcore.bones;

import org.joml.Vector3f;

public class PlayerAnimBone {
    public final String name;
    public final Vector3f position = new Vector3f();
    public final Vector3f rotation = new Vector3f();
    public final Vector3f scale = new Vector3f(1.0f, 1.0f, 1.0f);

    public PlayerAnimBone(String name) {
        this.name = name;
    }

    public void copyOtherBone(PlayerAnimBone other) {
        position.set(other.position);
        rotation.set(other.rotation);
        scale.set(other.scale);
    }
}
