/*
 * Adds "/kiwyaot titans zone", which reports the titan zone and the rounded distance to the refuge
 * at the source's position. Also adds "/kiwyaot geyser reclaim", which hands the nearest gas
 * geyser within RECLAIM_RADIUS to GeyserClaims.reclaim and broadcasts its coordinates.
 */
package dev.zallavik.aot.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import dev.zallavik.aot.block.GasGeyserBlockEntity;
import dev.zallavik.aot.block.GeyserClaims;
import dev.zallavik.aot.entity.TitanSpawnRules;
import dev.zallavik.aot.entity.TitanZones;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/** Comandos para consultar la zona de titanes y reclamar géiseres. */
public final class ZoneCommands {

	/**
	 * Search radius, in blocks, passed to GeyserClaims.nearest.
	 */
	private static final double RECLAIM_RADIUS = 256;

	private ZoneCommands() {
	}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.literal("kiwyaot")
				.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.literal("titans")
						// Zona actual y distancia al refugio.
						.then(Commands.literal("zone").executes(ZoneCommands::zone)))
				.then(Commands.literal("geyser")
						// Reclama el géiser más cercano dentro del radio.
						.then(Commands.literal("reclaim").executes(ZoneCommands::reclaim))));
	}

	private static int zone(CommandContext<CommandSourceStack> ctx) {
		CommandSourceStack source = ctx.getSource();
		ServerLevel level = source.getLevel();
		// The source's exact position is floored to the block that contains it.
		BlockPos pos = BlockPos.containing(source.getPosition());
		TitanSpawnRules.Zone zone = TitanZones.zone(level, pos);
		long distance = Math.round(TitanZones.distanceToRefuge(level, pos));
		source.sendSuccess(() -> Component.translatable("message.kiwy_aot.zone.report",
				Component.translatable(zone.key()), distance), false);
		// Because the result is the zone level plus one, a level-0 zone still returns 1.
		return zone.level + 1;
	}

	private static int reclaim(CommandContext<CommandSourceStack> ctx) {
		CommandSourceStack source = ctx.getSource();
		ServerLevel level = source.getLevel();
		// A null result means no geyser lies within the radius. That case sends a failure and
		// returns 0.
		GasGeyserBlockEntity geyser = GeyserClaims.nearest(level, source.getPosition(), RECLAIM_RADIUS);
		if (geyser == null) {
			source.sendFailure(Component.translatable("message.kiwy_aot.geyser.reclaim.none"));
			return 0;
		}
		GeyserClaims.reclaim(level, geyser);
		BlockPos pos = geyser.getBlockPos();
		source.sendSuccess(() -> Component.translatable("message.kiwy_aot.geyser.reclaim.done",
				pos.getX(), pos.getY(), pos.getZ()), true);
		return 1;
	}
}
