// Stand-in for the game's CommandEncoder (plain host stub).
package com.mojang.renderpearl.api.commands;

public interface CommandEncoder {
    TransientMemory transientMemory();

    void submit();
}
