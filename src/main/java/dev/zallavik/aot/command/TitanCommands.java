/*
 * Adds "/kiwyaot titans clear" and "/kiwyaot titans <count> [body [meters [kind]]]" for testing
 * titans. Every spawn form calls spawn with the arguments given so far. Meters of -1 means the
 * body's default size, and a null kind leaves the new titan's kind untouched. Titans are placed on
 * a ring around the source and set on the ground. Clear discards every titan in the source's
 * level.
 */
package dev.zallavik.aot.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.entity.TitanBody;
import dev.zallavik.aot.entity.TitanEntity;
import dev.zallavik.aot.entity.TitanKind;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Comandos de prueba para hacer aparecer y quitar titanes. */
public final class TitanCommands {

	private TitanCommands() {
	}

	/**
	 * The root literal is shared with the other command classes, and Brigadier merges the children
	 * of matching literals under one "kiwyaot" node.
	 */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.literal("kiwyaot")
				.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.literal("titans")
						.then(Commands.literal("clear").executes(TitanCommands::clear))
						.then(Commands.argument("count", IntegerArgumentType.integer(1, 50))
								// /kiwyaot titans <count>  → cuerpos mezclados.
								.executes(ctx -> spawn(ctx, "mix", -1f, null))
								// /kiwyaot titans <count> <cuerpo>
								.then(Commands.argument("body", StringArgumentType.word())
										.suggests((ctx, b) -> SharedSuggestionProvider.suggest(bodyNames(), b))
										.executes(ctx -> spawn(ctx, StringArgumentType.getString(ctx, "body"), -1f, null))
										// /kiwyaot titans <count> <cuerpo> <metros>
										.then(Commands.argument("meters", FloatArgumentType.floatArg(3f, 60f))
												.executes(ctx -> spawn(ctx,
														StringArgumentType.getString(ctx, "body"),
														FloatArgumentType.getFloat(ctx, "meters"), null))
												// ... <tipo> (normal/abnormal)
												.then(Commands.argument("kind", StringArgumentType.word())
														.suggests((ctx, b) -> SharedSuggestionProvider.suggest(
																new String[] { "normal", "abnormal" }, b))
														.executes(ctx -> spawn(ctx,
																StringArgumentType.getString(ctx, "body"),
																FloatArgumentType.getFloat(ctx, "meters"),
																StringArgumentType.getString(ctx, "kind")))))))));
	}

	/**
	 * Builds the suggestion list: each TitanBody mesh name in declaration order, then "mix" at the
	 * end. With three bodies it returns four entries.
	 */
	private static String[] bodyNames() {
		String[] names = Arrays.stream(TitanBody.values()).map(TitanBody::meshName)
				.toArray(String[]::new);
		String[] all = Arrays.copyOf(names, names.length + 1);
		all[names.length] = "mix";
		return all;
	}

	/**
	 * Checks both names before creating anything. An unknown body or kind sends a failure and
	 * returns 0, so no titan is created.
	 */
	private static int spawn(CommandContext<CommandSourceStack> ctx, String bodyName, float meters,
			String kindName) throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		ServerLevel level = source.getLevel();
		Vec3 origin = source.getPosition();
		int count = IntegerArgumentType.getInteger(ctx, "count");
		// "mix" is matched without regard to case. In mix mode the fixed body stays null.
		boolean mix = bodyName.toLowerCase(Locale.ROOT).equals("mix");

		final TitanBody fixed;
		try {
			// An IllegalArgumentException thrown by byName is reported as an unknown body.
			fixed = mix ? null : TitanBody.byName(bodyName);
		} catch (IllegalArgumentException e) {
			source.sendFailure(Component.literal("Cuerpo desconocido: " + bodyName));
			return 0;
		}
		final TitanKind kind;
		try {
			// The kind name is upper-cased so "abnormal" matches the enum constant. valueOf throws
			// for any other text.
			kind = kindName == null ? null : TitanKind.valueOf(kindName.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			source.sendFailure(Component.literal("Tipo desconocido: " + kindName));
			return 0;
		}

		int spawned = 0;
		for (int i = 0; i < count; i++) {
			// Mix mode cycles through the bodies by index. With three bodies and a count of 5, the
			// titans get bodies 0, 1, 2, 0, 1.
			TitanBody body = mix ? TitanBody.values()[i % TitanBody.values().length] : fixed;
			// Brigadier keeps an explicit meters value at 3 or above, so any value above zero is a
			// real size. The -1 sentinel falls back to the body's default.
			float size = meters > 0f ? meters : body.defaultMeters;
			// Reparto en círculo alrededor del ejecutor.
			double angle = 2 * Math.PI * i / count;
			// El círculo se ensancha según el tamaño de cada titán y cuántos
			// hay, para que no aparezcan unos encima de otros.
			double radius = 12 + size * 1.2 + count * 1.5;
			// Example: size 15 and count 4 give radius 12 + 18 + 6 = 36 blocks, with angles 90°
			// apart. The Y offset is zero because Y is replaced below.
			Vec3 at = origin.add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
			TitanEntity titan = KiwyAot.TITAN.create(level, EntitySpawnReason.COMMAND);
			// A null from create skips that slot, so fewer titans than count may appear.
			if (titan == null) {
				continue;
			}
			titan.setBody(body);
			titan.setMeters(size);
			if (kind != null) {
				titan.setKind(kind);
			}
			// Y comes from the MOTION_BLOCKING height of the floored column, so the titan stands
			// on top of the surface. Its yaw is the angle in degrees plus 90.
			titan.snapTo(at.x, level.getHeight(Heightmap.Types.MOTION_BLOCKING,
					(int) Math.floor(at.x), (int) Math.floor(at.z)),
					at.z, (float) Math.toDegrees(angle) + 90f, 0f);
			// Only titans that the level actually accepted are counted.
			if (level.addFreshEntity(titan)) {
				spawned++;
			}
		}
		// The lambda needs an effectively final copy of the counter.
		final int done = spawned;
		source.sendSuccess(
				() -> Component.literal("Aparecieron " + done + " titanes. Usa /kiwyaot_perf para ver el rendimiento."),
				true);
		return spawned;
	}

	private static int clear(CommandContext<CommandSourceStack> ctx) {
		ServerLevel level = ctx.getSource().getLevel();
		// The list is fetched first and then discarded, so its size is the number removed. It
		// covers only the source's level.
		List<? extends TitanEntity> titans = level.getEntities(KiwyAot.TITAN, t -> true);
		titans.forEach(TitanEntity::discard);
		int removed = titans.size();
		ctx.getSource().sendSuccess(() -> Component.literal("Se quitaron " + removed + " titanes."), true);
		return removed;
	}
}
