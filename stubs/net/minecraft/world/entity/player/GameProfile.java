// Stand-in for the account library's GameProfile (plain host stub).
package net.minecraft.world.entity.player;

import java.util.UUID;

/** A player's account: id and name. */
public record GameProfile(UUID id, String name) {
}
