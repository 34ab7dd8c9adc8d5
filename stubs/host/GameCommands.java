// Host stand-in: the game's own few commands that tries need (give, setblock, fill, summon, tp, kill, gamerule, time, gamemode, end).
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.gamerule.v1.GameRuleBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

/**
 * Registers cut-down versions of the game's give, clear, setblock, fill, summon, tp, kill,
 * gamerule, time and gamemode commands, plus a dimension command; each acts on the executing
 * player and takes bare resource ids instead of selectors or block states.
 */
final class GameCommands {
    private static final int FILL_LIMIT = 32768;
    private static final String[] MODES = {"survival", "creative", "adventure", "spectator"};

    /** A resource id such as kiwy_aot:grip (the word argument does not take ':'). */
    private static final ArgumentType<String> ID = word -> {
        if (!word.matches("[A-Za-z0-9_.\\-/:]+")) throw new CommandSyntaxException("Invalid id '" + word + "'");
        return word;
    };

    /** One coordinate: a number, or {@code ~} / {@code ~N} relative to the source position. */
    private record Coord(boolean relative, double value, boolean whole) {
        double pos(double base, boolean center) {
            return relative ? base + value : whole && center ? value + 0.5 : value;
        }

        int block(double base) {
            return (int) Math.floor(relative ? base + value : value);
        }
    }

    /**
     * Takes only absolute numbers and ~ offsets. The game's coordinate arguments also take ^ local
     * coordinates, and its block positions reject a fractional absolute value, which here is
     * floored instead.
     */
    private static final ArgumentType<Coord> COORD = word -> {
        if (!word.matches("~?(-?(\\d+(\\.\\d*)?|\\.\\d+))?") || word.isEmpty()) {
            throw new CommandSyntaxException("Invalid coordinate '" + word + "'");
        }
        boolean relative = word.startsWith("~");
        String number = relative ? word.substring(1) : word;
        return new Coord(relative, number.isEmpty() ? 0 : Double.parseDouble(number), !number.contains("."));
    };

    private GameCommands() {
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("give").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(id("item", BuiltInRegistries.ITEM)
                        .executes(c -> give(c, 1))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 6400))
                                .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count"))))));
        // Takes only the executing player and a required item id. The game's clear also takes
        // target selectors, item predicates and a maximum count, and with no arguments it empties
        // the whole inventory.
        dispatcher.register(Commands.literal("clear").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(id("item", BuiltInRegistries.ITEM).executes(GameCommands::clear)));
        // The block is a bare id placed in its default state. The game's setblock also parses
        // block-state properties and data, and has replace, keep and destroy modes.
        dispatcher.register(Commands.literal("setblock").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(xyz("", z -> z.then(id("block", BuiltInRegistries.BLOCK).executes(GameCommands::setblock)))));
        dispatcher.register(Commands.literal("fill").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(xyz("from_", z1 -> z1.then(xyz("to_", z2 -> z2.then(
                        id("block", BuiltInRegistries.BLOCK).executes(GameCommands::fill)))))));
        dispatcher.register(Commands.literal("summon").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(id("entity", BuiltInRegistries.ENTITY_TYPE)
                        .executes(c -> summon(c, c.getSource().getPosition()))
                        .then(xyz("", z -> z.executes(c -> summon(c, vec(c, "")))))));
        dispatcher.register(Commands.literal("tp").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(xyz("", z -> z.executes(GameCommands::tp))));
        dispatcher.register(Commands.literal("kill").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(GameCommands::killSelf)
                .then(id("entity", BuiltInRegistries.ENTITY_TYPE).executes(GameCommands::killType)));
        // Only keepInventory and rules registered through Fabric's GameRuleBuilder are known, and
        // only boolean or integer rules can be set. The game's gamerule covers every rule.
        dispatcher.register(Commands.literal("gamerule").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("rule", ID)
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(rules().keySet(), b))
                        .executes(c -> gamerule(c, null))
                        .then(Commands.argument("value", StringArgumentType.word())
                                .executes(c -> gamerule(c, StringArgumentType.getString(c, "value"))))));
        // Only set and query daytime exist here. The game's time command also has add, query
        // gametime and query day.
        dispatcher.register(Commands.literal("time").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("set")
                        .then(Commands.literal("day").executes(c -> setTime(c, 1000)))
                        .then(Commands.literal("noon").executes(c -> setTime(c, 6000)))
                        .then(Commands.literal("night").executes(c -> setTime(c, 13000)))
                        .then(Commands.literal("midnight").executes(c -> setTime(c, 18000)))
                        .then(Commands.argument("ticks", IntegerArgumentType.integer(0, Integer.MAX_VALUE))
                                .executes(c -> setTime(c, IntegerArgumentType.getInteger(c, "ticks")))))
                .then(Commands.literal("query").then(Commands.literal("daytime").executes(GameCommands::queryTime))));
        // The game's gamemode changes the player's game type and can take targets. This one only
        // sets abilities and the spectator flag, on the source player and on Game.local.
        var gamemode = Commands.literal("gamemode").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS));
        for (String mode : MODES) gamemode.then(Commands.literal(mode).executes(c -> gamemode(c, mode)));
        dispatcher.register(gamemode);
        // The game has no dimension command. This one moves the player to the target level's
        // respawn position.
        dispatcher.register(Commands.literal("dimension").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("overworld").executes(c -> dimension(c, Level.OVERWORLD)))
                .then(Commands.literal("the_end").executes(c -> dimension(c, Level.END))));
    }

    // --- arguments ---

    private static RequiredArgumentBuilder<CommandSourceStack, String> id(String name, Registry<?> registry) {
        return Commands.argument(name, ID).suggests((c, b) -> {
            List<String> ids = new ArrayList<>();
            for (Identifier id : registry.keySet()) ids.add(id.toString());
            return SharedSuggestionProvider.suggest(ids, b);
        });
    }

    private static ArgumentBuilder<CommandSourceStack, ?> xyz(String prefix,
            UnaryOperator<RequiredArgumentBuilder<CommandSourceStack, Coord>> last) {
        return Commands.argument(prefix + "x", COORD).then(Commands.argument(prefix + "y", COORD)
                .then(last.apply(Commands.argument(prefix + "z", COORD))));
    }

    private static BlockPos blockPos(CommandContext<CommandSourceStack> c, String prefix) {
        Vec3 at = c.getSource().getPosition();
        return new BlockPos(coord(c, prefix + "x").block(at.x), coord(c, prefix + "y").block(at.y), coord(c, prefix + "z").block(at.z));
    }

    private static Vec3 vec(CommandContext<CommandSourceStack> c, String prefix) {
        Vec3 at = c.getSource().getPosition();
        return new Vec3(coord(c, prefix + "x").pos(at.x, true), coord(c, prefix + "y").pos(at.y, false), coord(c, prefix + "z").pos(at.z, true));
    }

    private static Coord coord(CommandContext<CommandSourceStack> c, String name) {
        return c.getArgument(name, Coord.class);
    }

    private static <T> T lookup(CommandContext<CommandSourceStack> c, String name, Registry<T> registry, String what) {
        Identifier id = Identifier.parse(c.getArgument(name, String.class));
        if (registry.containsKey(id)) return registry.getValue(id);
        c.getSource().sendFailure(Component.literal("Unknown " + what + ": " + id));
        return null;
    }

    private static void success(CommandContext<CommandSourceStack> c, String message) {
        c.getSource().sendSuccess(() -> Component.literal(message), true);
    }

    private static int fail(CommandContext<CommandSourceStack> c, String message) {
        c.getSource().sendFailure(Component.literal(message));
        return 0;
    }

    // --- commands ---

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        Item item = lookup(c, "item", BuiltInRegistries.ITEM, "item");
        if (item == null) return 0;
        for (int left = count; left > 0; ) {
            ItemStack stack = new ItemStack(item, 1);
            stack.setCount(Math.min(left, stack.getMaxStackSize()));
            left -= stack.getCount();
            if (!player.getInventory().add(stack) || !stack.isEmpty()) player.drop(stack, false, Prediction.SERVER_ONLY);
        }
        success(c, "Gave " + count + " [" + BuiltInRegistries.ITEM.getKey(item) + "] to " + player.getGameProfile().name());
        return count;
    }

    private static int clear(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        Item item = lookup(c, "item", BuiltInRegistries.ITEM, "item");
        if (item == null) return 0;
        int removed = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.is(item)) continue;
            removed += stack.getCount();
            player.getInventory().setItem(slot, ItemStack.EMPTY);
        }
        if (removed == 0) return fail(c, "No items were found on player " + player.getGameProfile().name());
        success(c, "Removed " + removed + " item(s) from player " + player.getGameProfile().name());
        return removed;
    }

    private static int setblock(CommandContext<CommandSourceStack> c) {
        Block block = lookup(c, "block", BuiltInRegistries.BLOCK, "block");
        if (block == null) return 0;
        BlockPos pos = blockPos(c, "");
        if (!c.getSource().getLevel().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL)) return fail(c, "Could not set the block");
        success(c, "Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
        return 1;
    }

    private static int fill(CommandContext<CommandSourceStack> c) {
        Block block = lookup(c, "block", BuiltInRegistries.BLOCK, "block");
        if (block == null) return 0;
        BlockPos a = blockPos(c, "from_"), b = blockPos(c, "to_");
        int x0 = Math.min(a.getX(), b.getX()), y0 = Math.min(a.getY(), b.getY()), z0 = Math.min(a.getZ(), b.getZ());
        int x1 = Math.max(a.getX(), b.getX()), y1 = Math.max(a.getY(), b.getY()), z1 = Math.max(a.getZ(), b.getZ());
        long volume = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        if (volume > FILL_LIMIT) return fail(c, "Too many blocks in the specified area (maximum " + FILL_LIMIT + ", specified " + volume + ")");
        BlockState state = block.defaultBlockState();
        ServerLevel level = c.getSource().getLevel();
        int changed = 0;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    if (level.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_ALL)) changed++;
                }
            }
        }
        if (changed == 0) return fail(c, "No blocks were filled");
        success(c, "Successfully filled " + changed + " block(s)");
        return changed;
    }

    /**
     * No data tag is accepted. Unlike the game's summon, a mob is not given its spawn setup
     * (finalizeSpawn) before it is added.
     */
    private static int summon(CommandContext<CommandSourceStack> c, Vec3 pos) {
        EntityType<?> type = lookup(c, "entity", BuiltInRegistries.ENTITY_TYPE, "entity");
        if (type == null) return 0;
        ServerLevel level = c.getSource().getLevel();
        Entity entity = type.canSummon() ? type.create(level, EntitySpawnReason.COMMAND) : null;
        if (entity == null) return fail(c, "Unable to summon entity");
        entity.snapTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        if (!level.addFreshEntity(entity)) return fail(c, "Unable to summon entity due to duplicate UUIDs");
        success(c, "Summoned new " + type);
        return 1;
    }

    private static int tp(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        Vec3 pos = vec(c, "");
        // Moves Game.local as well as the server player. The game's tp moves only its targets, and
        // it also takes entity destinations and rotations.
        for (Player moved : new Player[] {player, Game.local}) {
            moved.snapTo(pos.x, pos.y, pos.z, moved.getYRot(), moved.getXRot());
            moved.setDeltaMovement(moved.getDeltaMovement().multiply(1.0, 0.0, 1.0));
            moved.setOnGround(true);
            moved.resetFallDistance();
        }
        success(c, String.format("Teleported %s to %.2f, %.2f, %.2f", player.getGameProfile().name(), pos.x, pos.y, pos.z));
        return 1;
    }

    /** Kills through the damage path, as the game's kill does: a hit no cooldown or invulnerability stops. */
    private static void kill(Entity entity, ServerLevel level) {
        if (entity instanceof LivingEntity living) {
            living.damageCooldownTime = 0;
            living.hurtServer(level, living.damageSources().genericKill(), Float.MAX_VALUE);
        } else {
            entity.kill(level);
        }
    }

    private static int killSelf(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        kill(player, player.level());
        success(c, "Killed " + player.getGameProfile().name());
        return 1;
    }

    private static int killType(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        EntityType<?> type = lookup(c, "entity", BuiltInRegistries.ENTITY_TYPE, "entity");
        if (type == null) return 0;
        // Matches entities by type in the player's level only. The game's kill takes selectors,
        // which can reach every loaded level.
        List<? extends Entity> targets = player.level().getEntities(type, Entity::isAlive);
        if (targets.isEmpty()) return fail(c, "No entity was found");
        for (Entity entity : targets) kill(entity, player.level());
        success(c, "Killed " + targets.size() + " " + type + (targets.size() == 1 ? " entity" : " entities"));
        return targets.size();
    }

    private static Map<String, GameRule<?>> rules() {
        Map<String, GameRule<?>> rules = new LinkedHashMap<>();
        rules.put("keepInventory", GameRules.KEEP_INVENTORY);
        GameRuleBuilder.registered().forEach((id, rule) -> rules.put(id.toString(), rule));
        return rules;
    }

    @SuppressWarnings("unchecked")
    private static int gamerule(CommandContext<CommandSourceStack> c, String value) {
        String name = c.getArgument("rule", String.class);
        GameRule<?> rule = rules().get(name);
        if (rule == null) return fail(c, "Unknown game rule: " + name);
        if (value == null) {
            success(c, "Gamerule " + name + " is currently set to: " + Game.server.overworld().getGameRules().get(rule));
            return 1;
        }
        Object parsed;
        if (rule.defaultValue() instanceof Boolean) {
            if (!value.equals("true") && !value.equals("false")) {
                return fail(c, "Invalid boolean, expected 'true' or 'false' but found '" + value + "'");
            }
            parsed = Boolean.parseBoolean(value);
        } else if (rule.defaultValue() instanceof Integer) {
            try {
                parsed = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return fail(c, "Invalid integer '" + value + "'");
            }
        } else {
            return fail(c, "Game rule " + name + " cannot be set here");
        }
        for (ServerLevel level : Game.server.getAllLevels()) level.getGameRules().set((GameRule<Object>) rule, parsed);
        success(c, "Gamerule " + name + " is now set to: " + parsed);
        return 1;
    }

    private static int setTime(CommandContext<CommandSourceStack> c, int time) {
        for (ServerLevel level : Game.server.getAllLevels()) level.setDayTime(time);
        success(c, "Set the time to " + time);
        return time;
    }

    private static int queryTime(CommandContext<CommandSourceStack> c) {
        int time = (int) (c.getSource().getLevel().getDayTime() % 24000L);
        success(c, "The time is " + time);
        return time;
    }

    /** The game mode's abilities and spectator flag, on the server player and the client's local player. */
    private static int gamemode(CommandContext<CommandSourceStack> c, String mode) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        for (Player target : new Player[] {player, Game.local}) setMode(target, mode);
        success(c, "Set own game mode to " + Character.toUpperCase(mode.charAt(0)) + mode.substring(1) + " Mode");
        return 1;
    }

    /** The abilities that a game mode gives. */
    static void setMode(Player target, String mode) {
        Abilities abilities = target.getAbilities();
        boolean creative = mode.equals("creative"), spectator = mode.equals("spectator");
        abilities.mayfly = creative || spectator;
        abilities.instabuild = creative;
        abilities.invulnerable = creative || spectator;
        if (spectator) abilities.flying = true;
        else if (!creative) abilities.flying = false;
        abilities.mayBuild = !spectator && !mode.equals("adventure");
        target.setSpectator(spectator);
    }

    private static int dimension(CommandContext<CommandSourceStack> c, ResourceKey<Level> key) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        ServerLevel target = Game.server.getLevel(key);
        if (target == null) return fail(c, "No such dimension: " + key.identifier());
        BlockPos at = target.getRespawnData().pos();
        Game.server.changeLevel(target, new Vec3(at.getX() + 0.5, at.getY(), at.getZ() + 0.5));
        // The client's new local player starts with default abilities; it keeps the game mode.
        Abilities from = player.getAbilities(), to = Game.local.getAbilities();
        to.mayfly = from.mayfly;
        to.instabuild = from.instabuild;
        to.invulnerable = from.invulnerable;
        to.flying = from.flying;
        to.mayBuild = from.mayBuild;
        Game.local.setSpectator(player.isSpectator());
        success(c, "Moved " + player.getGameProfile().name() + " to " + key.identifier());
        return 1;
    }
}
