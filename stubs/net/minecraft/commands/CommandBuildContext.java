// Stand-in for the game's CommandBuildContext (plain host stub).
package net.minecraft.commands;

/** What command arguments may look up while a command tree is built; the stand-in's arguments need nothing. */
public interface CommandBuildContext {
}
