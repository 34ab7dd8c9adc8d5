// Stand-in for the mod loader's FabricClientCommandSource (host API, small working replacement).
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;

/** The source of a client command: the local player, who sees the feedback in chat. */
@FunctionalInterface
public interface FabricClientCommandSource extends SharedSuggestionProvider {
    void sendFeedback(Component message);
}
