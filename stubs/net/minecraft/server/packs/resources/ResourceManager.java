// Stand-in for the game's ResourceManager (plain host stub).
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;

import net.minecraft.resources.Identifier;

@FunctionalInterface
public interface ResourceManager {
    Resource getResourceOrThrow(Identifier id) throws FileNotFoundException;
}
