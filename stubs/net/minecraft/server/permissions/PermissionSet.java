// Stand-in for the game's PermissionSet (plain host stub).
package net.minecraft.server.permissions;

/** The permissions of a player or command source: those up to its operator level. */
public record PermissionSet(int level) {
    public static final PermissionSet NONE = new PermissionSet(0);

    public boolean hasPermission(Permission permission) {
        return level >= permission.level();
    }
}
