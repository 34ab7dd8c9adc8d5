/*
 * Adds the operator-only command "/kiwyaot gas <percent>", which sets both the ODM gas and the
 * canister gas of the player running it to one level. It refuses players who have no ODM harness.
 */
package dev.zallavik.aot.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.zallavik.aot.harness.HarnessAccess;
import dev.zallavik.aot.harness.OdmGas;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Comandos del arnés para ensayar el combate desde el juego. */
public final class HarnessCommands {

	private HarnessCommands() {
	}

	/**
	 * Only sources with gamemaster permission see this command. Brigadier rejects a percent
	 * outside 0 to 100 before setGas runs.
	 */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.literal("kiwyaot")
				.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.literal("gas")
						.then(Commands.argument("percent", IntegerArgumentType.integer(0, 100))
								.executes(HarnessCommands::setGas))));
	}

	private static int setGas(CommandContext<CommandSourceStack> ctx)
			throws CommandSyntaxException {
		// If the source is not a player, such as the server console, this throws
		// CommandSyntaxException and the command fails.
		ServerPlayer player = ctx.getSource().getPlayerOrException();
		if (!HarnessAccess.hasOdm(player)) {
			ctx.getSource().sendFailure(
					Component.translatable("message.kiwy_aot.harness.no_odm"));
			return 0;
		}
		int percent = IntegerArgumentType.getInteger(ctx, "percent");
		// The percent is multiplied by ten, so an argument of 50 stores 500 units in both the
		// harness and the canister.
		OdmGas.set(player, percent * 10);
		OdmGas.setCanister(player, percent * 10);
		ctx.getSource().sendSuccess(
				() -> Component.literal("Gas del ODM y de la bombona: " + percent + " %"), false);
		// Returns 1 on success and 0 when the player has no ODM.
		return 1;
	}
}
