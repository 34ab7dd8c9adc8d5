// Host stand-in: the example game that loads the mod as its loader would and plays from typed lines.
package host;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSetHeldSlotPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.GameProfile;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.JsonValueIO;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.sdl.SDLMouse;

/**
 * One process holds an integrated server (a flat overworld and the End) and a client with one joined
 * player. Lines from standard input act as the player's keyboard and chat; see the README.
 */
public final class Game extends MinecraftServer {
    static final Path WORLD = Path.of("world");
    static Game server;
    static Minecraft client;
    static ServerPlayer player;
    static LocalPlayer local;
    static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();
    static final CommandDispatcher<FabricClientCommandSource> CLIENT_COMMANDS = new CommandDispatcher<>();
    /** The game's resources: the files under assets/ on the class path. */
    static final ResourceManager RESOURCES = id -> {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        if (Game.class.getClassLoader().getResource(path) == null) throw new FileNotFoundException(path);
        return new Resource(() -> Game.class.getClassLoader().getResourceAsStream(path));
    };

    public static void main(JsonObject mod, String[] args) throws Exception {
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        client = new Minecraft(new Window(854, 480, 2), RESOURCES);
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        client.options.load(Path.of("options.txt"), KeyMappingHelper.mappings());
        for (PreparableReloadListener listener : ResourceLoader.get(PackType.CLIENT_RESOURCES).listeners().values()) {
            listener.reload(new PreparableReloadListener.SharedState(RESOURCES));
        }
        CommandRegistrationCallback.EVENT.invoker().register(COMMANDS, null, Commands.CommandSelection.INTEGRATED);
        GameCommands.register(COMMANDS);
        Crafting.register(COMMANDS);
        ClientCommandRegistrationCallback.EVENT.invoker().register(CLIENT_COMMANDS, null);

        server = new Game();
        server.start();
        server.join();
        System.out.println("Ready: " + FabricLoader.getInstance().getConfigDir().getParent().toAbsolutePath().normalize());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                System.out.println("[error] " + e);
            }
        }
        server.stop();
    }

    // --- start and stop ---

    private void start() throws IOException {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        // The biome registry: the flat overworld is plains, the End the_end (tags hold them by these ids).
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        Holder<Biome> plains = biomes.wrapAsHolder(Registry.register(biomes, Identifier.withDefaultNamespace("plains"), new Biome(true)));
        Holder<Biome> theEnd = biomes.wrapAsHolder(Registry.register(biomes, Identifier.withDefaultNamespace("the_end"), new Biome(false)));
        // The world seed is a fixed number here, so every start and every new world get the same
        // seed, where the game stores the seed in the saved level data and picks a random one for
        // a new world that is given none.
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD, plains, -64, 384, new GameRules(), 20261217L);
        BlockState bedrock = Blocks.BEDROCK.defaultBlockState(), dirt = Blocks.DIRT.defaultBlockState();
        BlockState grass = Blocks.GRASS_BLOCK.defaultBlockState(), air = Blocks.AIR.defaultBlockState();
        // The flat layers sit at bedrock y 59, dirt y 60 to 62 and grass y 63, with air everywhere
        // else, unlike the game's default superflat preset, which lays bedrock at the world's
        // bottom, y -64, and grass at y -61.
        overworld.setTerrain(p -> p.getY() == 63 ? grass : p.getY() >= 60 && p.getY() < 63 ? dirt
                : p.getY() == 59 ? bedrock : air);
        overworld.setRespawnData(new LevelData.RespawnData(Level.OVERWORLD, new BlockPos(0, 64, 0), 0f, 0f));
        ServerLevel end = new ServerLevel(this, Level.END, theEnd, 0, 256, overworld.getGameRules(), 20261217L);
        BlockState endStone = Blocks.END_STONE.defaultBlockState();
        // The End here is a single flat-bottomed disc of end stone from y 50 to 60, whose radius
        // grows toward its bottom. The game generates its End islands from noise instead.
        end.setTerrain(p -> p.getY() >= 50 && p.getY() <= 60 && (long) p.getX() * p.getX() + (long) p.getZ() * p.getZ()
                <= (60L - p.getY()) * 8 + 1600 ? endStone : air);
        // New arrivals in this End start on the island itself, unlike the game, which places
        // players entering the End on an obsidian platform at x 100, z 0.
        end.setRespawnData(new LevelData.RespawnData(Level.END, new BlockPos(0, 61, 40), 0f, 0f));
        for (ServerLevel level : new ServerLevel[] {overworld, end}) {
            levels.put(level.dimension(), level);
            Path file = dataFile(level);
            if (Files.exists(file)) {
                level.setDataStorage(new DimensionDataStorage(JsonParser.parseString(Files.readString(file)).getAsJsonObject()));
            }
            if (Files.exists(blocksFile(level))) loadBlocks(level, JsonParser.parseString(Files.readString(blocksFile(level))).getAsJsonObject());
        }
        EnderDragonFight fight = new EnderDragonFight(end, new BlockPos(0, 0, 0));
        end.setDragonFight(fight);
        setUpDragonFight(end, fight);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** The fight as the game sets it up: the dragon circling above the island and a crystal on each of four obsidian pillars. */
    private static void setUpDragonFight(ServerLevel end, EnderDragonFight fight) {
        EnderDragon dragon = (EnderDragon) EntityTypes.ENDER_DRAGON.create(end, EntitySpawnReason.NATURAL);
        dragon.setDragonFight(fight);
        dragon.snapTo(0.5, 80.0, 0.5, 0f, 0f);
        end.addFreshEntity(dragon);
        // Only four pillars, each three obsidian blocks high, stand at the corners x and z ±14.
        // The game raises ten pillars of differing heights in a ring, and cages some of their
        // crystals.
        for (int[] at : new int[][] {{14, 14}, {-14, 14}, {14, -14}, {-14, -14}}) {
            for (int y = 61; y <= 63; y++) end.setBlock(new BlockPos(at[0], y, at[1]), Blocks.OBSIDIAN.defaultBlockState(), 3);
            EndCrystal crystal = EntityTypes.END_CRYSTAL.create(end, EntitySpawnReason.NATURAL);
            crystal.snapTo(at[0] + 0.5, 64.0, at[1] + 0.5, 0f, 0f);
            end.addFreshEntity(crystal);
        }
    }

    private static Path dataFile(ServerLevel level) {
        return WORLD.resolve(level.dimension().identifier().getPath() + ".json");
    }

    private static Path blocksFile(ServerLevel level) {
        return WORLD.resolve(level.dimension().identifier().getPath() + "_blocks.json");
    }

    /** The blocks set in the level, with their block entities' data, as the game's chunk files keep them. */
    private static String saveBlocks(ServerLevel level) {
        // Only blocks changed in the level are written, as JSON text, together with the list of
        // generated chunks by x and z. The game keeps whole chunks, block entities included, in
        // binary region files.
        JsonArray chunks = new JsonArray();
        for (ChunkPos chunk : level.generatedChunks()) chunks.add(chunk.x() + " " + chunk.z());
        JsonArray out = new JsonArray();
        level.changedBlocks().forEach((pos, state) -> {
            JsonObject block = new JsonObject();
            block.addProperty("pos", pos.getX() + " " + pos.getY() + " " + pos.getZ());
            block.addProperty("block", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            JsonObject properties = new JsonObject();
            state.getValues().forEach((property, value) -> properties.addProperty(property.getName(), String.valueOf(value)));
            block.add("properties", properties);
            BlockEntity entity = level.getBlockEntity(pos);
            if (entity != null) {
                JsonValueIO data = new JsonValueIO();
                entity.saveWithoutMetadata(data);
                block.add("entity", data.json());
            }
            out.add(block);
        });
        JsonObject saved = new JsonObject();
        saved.add("chunks", chunks);
        saved.add("blocks", out);
        return saved.toString();
    }

    private static void loadBlocks(ServerLevel level, JsonObject saved) {
        for (JsonElement chunk : saved.getAsJsonArray("chunks")) {
            String[] xz = chunk.getAsString().split(" ");
            level.generatedChunks().add(new ChunkPos(Integer.parseInt(xz[0]), Integer.parseInt(xz[1])));
        }
        for (JsonElement element : saved.getAsJsonArray("blocks")) {
            JsonObject block = element.getAsJsonObject();
            String[] xyz = block.get("pos").getAsString().split(" ");
            BlockPos pos = new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
            Block type = BuiltInRegistries.BLOCK.getValue(Identifier.parse(block.get("block").getAsString()));
            JsonObject properties = block.getAsJsonObject("properties");
            BlockState state = type.getStateDefinition().getPossibleStates().stream()
                    .filter(candidate -> candidate.getValues().entrySet().stream().allMatch(value -> properties.has(value.getKey().getName())
                            && properties.get(value.getKey().getName()).getAsString().equals(String.valueOf(value.getValue()))))
                    .findFirst().orElse(type.defaultBlockState());
            level.setBlock(pos, state, 2);
            BlockEntity entity = level.getBlockEntity(pos);
            if (block.has("entity") && entity != null) entity.loadWithComponents(new JsonValueIO(block.getAsJsonObject("entity")));
        }
    }

    private void stop() throws IOException {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, this);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, client);
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        Path file = playerFile(player.getGameProfile());
        Files.createDirectories(file.getParent());
        Files.writeString(file, savePlayer(player).toString());
        for (ServerLevel level : getAllLevels()) {
            Files.writeString(dataFile(level), level.getDataStorage().save().toString());
            Files.writeString(blocksFile(level), saveBlocks(level));
        }
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
        System.out.println("Stopped.");
    }

    private static Path playerFile(GameProfile profile) {
        return WORLD.resolve("playerdata").resolve(profile.id() + ".json");
    }

    /** What the game keeps of a player between starts: level and place, inventory, tags, experience and game mode. */
    private static JsonObject savePlayer(ServerPlayer player) {
        // Health, hunger, status effects, the ender chest and the respawn point are not written
        // here. The game's player data keeps all of them, in binary NBT files rather than JSON.
        JsonObject saved = new JsonObject();
        saved.addProperty("level", player.level().dimension().identifier().toString());
        saved.addProperty("pos", player.getX() + " " + player.getY() + " " + player.getZ() + " " + player.getYRot() + " " + player.getXRot());
        JsonArray inventory = new JsonArray();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.isEmpty()) continue;
            JsonObject item = ItemStack.CODEC.encode(stack).getAsJsonObject();
            item.addProperty("Slot", slot);
            inventory.add(item);
        }
        saved.add("inventory", inventory);
        saved.addProperty("selected", player.getInventory().getSelectedSlot());
        JsonArray tags = new JsonArray();
        player.entityTags().forEach(tags::add);
        saved.add("tags", tags);
        saved.addProperty("xp", player.experienceLevel + " " + player.totalExperience + " " + player.experienceProgress);
        saved.addProperty("mode", player.isSpectator() ? "spectator" : player.getAbilities().instabuild ? "creative"
                : player.getAbilities().mayBuild ? "survival" : "adventure");
        return saved;
    }

    private static void loadPlayer(ServerPlayer player, JsonObject saved) {
        String[] pos = saved.get("pos").getAsString().split(" ");
        player.snapTo(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]), Double.parseDouble(pos[2]),
                Float.parseFloat(pos[3]), Float.parseFloat(pos[4]));
        for (JsonElement element : saved.getAsJsonArray("inventory")) {
            player.getInventory().setItem(element.getAsJsonObject().get("Slot").getAsInt(), ItemStack.CODEC.decode(element));
        }
        player.getInventory().setSelectedSlot(saved.get("selected").getAsInt());
        for (JsonElement tag : saved.getAsJsonArray("tags")) player.addTag(tag.getAsString());
        String[] xp = saved.get("xp").getAsString().split(" ");
        player.experienceLevel = Integer.parseInt(xp[0]);
        player.totalExperience = Integer.parseInt(xp[1]);
        player.experienceProgress = Float.parseFloat(xp[2]);
        GameCommands.setMode(player, saved.get("mode").getAsString());
    }

    private void join() throws IOException {
        // The id is a name-based UUID of the bare name. The game's offline-mode id hashes the name
        // with an "OfflinePlayer:" prefix, so the two differ for the same name.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        Path file = playerFile(profile);
        JsonObject saved = Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : null;
        ServerLevel level = overworld();
        if (saved != null) {
            for (ServerLevel candidate : getAllLevels()) {
                if (candidate.dimension().identifier().toString().equals(saved.get("level").getAsString())) level = candidate;
            }
        }
        player = new ServerPlayer(this, level, profile);
        if (saved != null) {
            loadPlayer(player, saved);
        } else {
            BlockPos spawn = level.getRespawnData().pos();
            player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0f, 0f);
        }
        level.addFreshEntity(player);
        level.getChunkSource().tick();
        playerList.getPlayers().add(player);
        enterClient(level);
        ClientPlayNetworking.connection = player;
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, (p) -> ClientPlayNetworking.receive(p), this);
        runAllTasks();
        syncToClient();
    }

    /** The client's view of the player's level: its own level and local player, sharing the server's blocks. */
    private void enterClient(ServerLevel level) {
        ClientLevel view = new ClientLevel(level.dimension(), level.getBiome(new BlockPos(0, 0, 0)), level.getMinY(), level.getHeight());
        view.shareBlocks(level);
        local = new LocalPlayer(view, player.getGameProfile());
        local.setId(player.getId());
        local.setUUID(player.getUUID());
        local.snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        view.addFreshEntity(local);
        local.getAbilities().mayBuild = player.getAbilities().mayBuild;
        local.setSpectator(player.isSpectator());
        client.level = view;
        client.player = local;
        mirrors.clear();
    }

    /** Moves the player to another level, as a portal or a teleport across dimensions would. */
    void changeLevel(ServerLevel target, Vec3 pos) {
        player.level().removeEntity(player);
        player.setLevel(target);
        player.snapTo(pos.x, pos.y, pos.z, player.getYRot(), player.getXRot());
        target.addFreshEntity(player);
        enterClient(target);
    }

    /**
     * The dead player comes back, as the client's respawn button asks: a new server player at the
     * overworld's respawn point taking over from the old one, a new local player, then AFTER_RESPAWN.
     */
    private void respawn() {
        ServerPlayer old = player;
        // The player always comes back at the overworld's respawn point. Unlike the game, this
        // ignores any bed or respawn anchor the player set, and any spawn point in another
        // dimension.
        ServerLevel level = overworld();
        player = new ServerPlayer(this, level, old.getGameProfile());
        player.restoreFrom(old, false);
        player.connection = old.connection;
        player.connection.player = player;
        BlockPos spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0f, 0f);
        old.level().removeEntity(old);
        level.addFreshEntity(player);
        playerList.getPlayers().set(playerList.getPlayers().indexOf(old), player);
        ClientPlayNetworking.connection = player;
        client.gui.setScreen(null);
        enterClient(level);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, player, false);
    }

    // --- ticking ---

    /** One game tick: the client (input, its tick events, its level), then the server, kept in step. */
    void tick() {
        // Death leads straight to a respawn at the start of the next tick. The game instead shows
        // the death screen and waits for the player to press its respawn button.
        if (player.isDeadOrDying()) respawn();
        Moves keys = new Moves();
        local.zza = (keys.up ? 1 : 0) - (keys.down ? 1 : 0);
        local.xxa = (keys.left ? 1 : 0) - (keys.right ? 1 : 0);
        local.setJumping(client.options.keyJump.isDown());
        local.setShiftKeyDown(client.options.keyShift.isDown());
        // Between ticks: the sounds of the last tick end (loops tick on), the camera follows its entity as it does
        // every frame, and the queued tasks run.
        client.getSoundManager().tick();
        client.gameRenderer.mainCamera().alignWithEntity(1.0F);
        client.runAllTasks();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
        client.tick();
        client.level.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);

        // The fall the client reports ends on the server, as the game's movement packets do: a landing hurts there.
        double fell = player.fallDistance + Math.max(0.0, player.getY() - local.getY());
        boolean landed = local.onGround() && !player.onGround();
        // The server simply takes the client's position as it stands. The game's server checks
        // moves reported in movement packets, for example a move that is too fast or ends inside
        // blocks, and can refuse them.
        player.snapTo(local.getX(), local.getY(), local.getZ(), local.getYRot(), local.getXRot());
        // A motion the server set for its client stands until it is sent there.
        if (!player.needsSync) player.setDeltaMovement(local.getDeltaMovement());
        player.setOnGround(local.onGround());
        player.fallDistance = local.fallDistance;
        if (landed) player.causeFallDamage(fell, 1.0f, player.damageSources().fall());
        player.setShiftKeyDown(local.isShiftKeyDown());
        player.getInventory().setSelectedSlot(local.getInventory().getSelectedSlot());

        runAllTasks();
        for (ServerLevel level : getAllLevels()) {
            level.getChunkSource().tick();
            level.tick();
        }
        tickCount++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        syncToClient();
    }

    private record Moves(boolean up, boolean down, boolean left, boolean right) {
        Moves() {
            this(client.options.keyUp.isDown(), client.options.keyDown.isDown(), client.options.keyLeft.isDown(),
                    client.options.keyRight.isDown());
        }
    }

    private final Map<Integer, Entity> mirrors = new HashMap<>();

    /** What the game's packets would carry to the client: the player's state, packets sent, and the entities. */
    private void syncToClient() {
        // Motion set on the server player and flagged for sync goes to its client, as the game's entity tracking sends it.
        if (player.needsSync) {
            player.needsSync = false;
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
        }
        for (Object packet : player.connection.sent) {
            if (packet instanceof ClientboundSetEntityMotionPacket motion && motion.id() == player.getId()) {
                local.setDeltaMovement(motion.movement());
            } else if (packet instanceof ClientboundPlayerPositionPacket moved) {
                // A teleport: the client's player is placed there at rest, and the move is no fall.
                local.snapTo(moved.position().x, moved.position().y, moved.position().z, local.getYRot(), local.getXRot());
                local.setDeltaMovement(Vec3.ZERO);
                local.resetFallDistance();
            } else if (packet instanceof ClientboundSetHeldSlotPacket held) {
                local.getInventory().setSelectedSlot(held.slot());
            } else if (packet instanceof ClientboundSetTitleTextPacket title) {
                System.out.println("[title] " + title.text().getString());
            } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
                System.out.println("[subtitle] " + subtitle.text().getString());
            } else if (packet instanceof ClientboundOpenScreenPacket open) {
                openScreen(open.type(), open.containerId(), open.title());
            } else if (packet instanceof ClientboundSoundPacket sound) {
                client.level.playLocalSound(sound.x(), sound.y(), sound.z(), sound.sound(), sound.source(), sound.volume(),
                        sound.pitch(), false);
            } else if (packet instanceof ClientboundLevelParticlesPacket particles) {
                addParticles(particles);
            } else if (packet instanceof ClientboundContainerClosePacket) {
                local.containerMenu = local.inventoryMenu;
                client.gui.setScreen(null);
            }
        }
        player.connection.sent.clear();
        local.setHealth(player.getHealth());
        local.getAbilities().flying = player.getAbilities().flying;
        local.getAbilities().mayfly = player.getAbilities().mayfly;
        local.getAbilities().instabuild = player.getAbilities().instabuild;
        local.getAbilities().invulnerable = player.getAbilities().invulnerable;
        local.experienceLevel = player.experienceLevel;
        local.totalExperience = player.totalExperience;
        local.experienceProgress = player.experienceProgress;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (!ItemStack.matches(player.getInventory().getItem(slot), local.getInventory().getItem(slot))) {
                local.getInventory().setItem(slot, player.getInventory().getItem(slot).copy());
            }
        }
        AbstractContainerMenu open = player.containerMenu, shown = local.containerMenu;
        if (shown != local.inventoryMenu && shown.containerId == open.containerId) {
            for (int slot = 0; slot < open.slots.size(); slot++) {
                if (!ItemStack.matches(open.slots.get(slot).getItem(), shown.slots.get(slot).getItem())) {
                    shown.slots.get(slot).set(open.slots.get(slot).getItem().copy());
                }
            }
            shown.setCarried(open.getCarried().copy());
        }
        client.level.setDayTime(player.level().getDayTime());
        client.level.setGameTime(player.level().getGameTime());
        mirrorEntities();
    }

    /** The client side of a particle packet: {@code count} particles spread round the point, or with count 0 one moving at the speed. */
    private static void addParticles(ClientboundLevelParticlesPacket p) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        if (p.count() == 0) {
            client.level.addParticle(p.particle(), p.x(), p.y(), p.z(), p.dx() * p.speed(), p.dy() * p.speed(), p.dz() * p.speed());
        }
        for (int i = 0; i < p.count(); i++) {
            client.level.addParticle(p.particle(), p.x() + random.nextGaussian() * p.dx(), p.y() + random.nextGaussian() * p.dy(),
                    p.z() + random.nextGaussian() * p.dz(), random.nextGaussian() * p.speed(), random.nextGaussian() * p.speed(),
                    random.nextGaussian() * p.speed());
        }
    }

    /** The client side of an opened menu: its own menu from the menu type, and the screen registered for it. */
    private static <M extends AbstractContainerMenu> void openScreen(MenuType<M> type, int containerId, Component title) {
        M menu = type.create(containerId, local.getInventory());
        local.containerMenu = menu;
        client.gui.setScreen(MenuScreens.create(type, menu, local.getInventory(), title));
    }

    /** Keeps a client copy of each entity of the player's level, as the game's entity tracking would. */
    private void mirrorEntities() {
        ClientLevel view = client.level;
        Map<Integer, Entity> seen = new HashMap<>();
        // Every entity of the player's level is copied to the client on every tick, however far
        // away it is. The game's entity tracking covers only entities within each type's tracking
        // range, and sends updates at intervals that vary by entity type.
        for (Entity source : player.level().getAllEntities()) {
            if (source == player || source.isRemoved()) continue;
            Entity copy = mirrors.get(source.getId());
            if (copy == null) {
                copy = source.getType().create(view, EntitySpawnReason.LOAD);
                if (copy == null) continue;
                copy.setId(source.getId());
                copy.setUUID(source.getUUID());
                copy.snapTo(source.getX(), source.getY(), source.getZ(), source.getYRot(), source.getXRot());
                view.addFreshEntity(copy);
            }
            copy.getEntityData().copyFrom(source.getEntityData());
            if (source instanceof LivingEntity living && copy instanceof LivingEntity shown) {
                // The attributes, health and hurt packets: size (SCALE), health and the hurt animation, so the client sees
                // the same box, hits and death.
                shown.getAttribute(Attributes.SCALE).setBaseValue(living.getAttribute(Attributes.SCALE).getBaseValue());
                shown.setHealth(living.getHealth());
                shown.hurtTime = living.hurtTime;
            }
            copy.setPos(source.getX(), source.getY(), source.getZ());
            copy.setYRot(source.getYRot());
            copy.setXRot(source.getXRot());
            copy.setDeltaMovement(source.getDeltaMovement());
            seen.put(source.getId(), copy);
        }
        for (Map.Entry<Integer, Entity> old : mirrors.entrySet()) {
            if (!seen.containsKey(old.getKey())) old.getValue().discard();
        }
        mirrors.clear();
        mirrors.putAll(seen);
    }

    // --- typed lines ---

    private void handle(String line) throws IOException, InterruptedException {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "tick" -> {
                int n = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < n; i++) tick();
            }
            case "press" -> press(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
            case "look" -> {
                local.setYRot(Float.parseFloat(words[1]));
                local.setXRot(Float.parseFloat(words[2]));
                player.setYRot(local.getYRot());
                player.setXRot(local.getXRot());
            }
            case "scroll" -> client.mouseHandler.onScroll(0L, 0.0, Double.parseDouble(words[1]));
            case "click" -> {
                if (client.gui.screen() != null) {
                    // The mouse moves there first; "shift" holds the shift key, "right" clicks the right button.
                    double x = Double.parseDouble(words[1]), y = Double.parseDouble(words[2]);
                    int scale = client.getWindow().getGuiScale(), button = line.contains(" right") ? 1 : 0;
                    client.mouseHandler.onMove(0L, x * scale, y * scale, 0, 0);
                    int shift = client.options.keyShift.getKey().getValue();
                    InputConstants.setKeyDown(shift, line.contains(" shift"));
                    client.gui.screen().mouseClicked(new MouseButtonEvent(x, y, button), false);
                    if (client.gui.screen() != null) client.gui.screen().mouseReleased(new MouseButtonEvent(x, y, button));
                    InputConstants.setKeyDown(shift, false);
                }
            }
            case "drag" -> {
                if (client.gui.screen() != null) {
                    double x1 = Double.parseDouble(words[1]), y1 = Double.parseDouble(words[2]);
                    double x2 = Double.parseDouble(words[3]), y2 = Double.parseDouble(words[4]);
                    client.gui.screen().mouseClicked(new MouseButtonEvent(x1, y1, 0), false);
                    client.gui.screen().mouseDragged(new MouseButtonEvent(x2, y2, 0), x2 - x1, y2 - y1);
                    client.gui.screen().mouseReleased(new MouseButtonEvent(x2, y2, 0));
                }
            }
            case "hold", "release" -> {
                KeyMapping mapping = findKey(words[1]);
                if (mapping == null) System.out.println("[error] Unknown key: " + words[1]);
                else hold(mapping, words[0].equals("hold"));
            }
            case "mouse" -> {
                double dx = Double.parseDouble(words[1]), dy = Double.parseDouble(words[2]);
                client.mouseHandler.onMove(0L, client.mouseHandler.xpos() + dx, client.mouseHandler.ypos() + dy, dx, dy);
                client.mouseHandler.turnPlayer(0.0);
            }
            case "close" -> {
                if (client.gui.screen() != null) client.gui.screen().onClose();
            }
            case "hud" -> {
                // Each frame the camera first follows its entity, then the world and the HUD are drawn.
                client.gameRenderer.mainCamera().alignWithEntity(1.0F);
                Frame.draw(client, local);
            }
            case "show" -> Show.print(player, local, client);
            case "wait" -> Thread.sleep(Long.parseLong(words[1]));
            default -> {
                if (line.startsWith("/")) command(line.substring(1));
                else System.out.println("[error] Unknown line: " + line);
            }
        }
    }

    /** Holds key mappings (several joined by '+') for {@code ticks} game ticks; one bound to a mouse button holds that button. */
    private void press(String names, int ticks) {
        java.util.List<KeyMapping> mappings = new java.util.ArrayList<>();
        for (String name : names.split("\\+")) {
            KeyMapping mapping = findKey(name);
            if (mapping == null) {
                System.out.println("[error] Unknown key: " + name);
                return;
            }
            mappings.add(mapping);
        }
        for (KeyMapping mapping : mappings) hold(mapping, true);
        for (int i = 0; i < ticks; i++) tick();
        for (KeyMapping mapping : mappings) hold(mapping, false);
    }

    private static void hold(KeyMapping mapping, boolean down) {
        InputConstants.Key key = mapping.getKey();
        mapping.setDown(down);
        if (key.getType() == InputConstants.Type.MOUSE) {
            if (down) SDLMouse.buttonMask |= 1 << (key.getValue() - 1);
            else SDLMouse.buttonMask &= ~(1 << (key.getValue() - 1));
        } else {
            InputConstants.setKeyDown(key.getValue(), down);
        }
    }

    private static KeyMapping findKey(String name) {
        for (KeyMapping mapping : KeyMappingHelper.mappings()) if (mapping.getName().equals(name)) return mapping;
        for (KeyMapping mapping : client.options.all()) if (mapping.getName().equals(name)) return mapping;
        return null;
    }

    /** A chat command: the client's commands first, then the server's, as the game's chat sends them. */
    private void command(String input) {
        String root = input.split(" ", 2)[0];
        try {
            if (CLIENT_COMMANDS.getRoot().getChild(root) != null) {
                CLIENT_COMMANDS.execute(input, message -> System.out.println("[chat] " + message.getString()));
            } else {
                COMMANDS.execute(input, source(player));
            }
        } catch (CommandSyntaxException e) {
            System.out.println("[chat] " + e.getMessage());
        }
    }

    static CommandSourceStack source(ServerPlayer player) {
        return new CommandSourceStack(message -> System.out.println("[chat] " + message.getString()), player.level(),
                player.position(), player, player.permissions());
    }

    static void chat(Component message) {
        System.out.println("[chat] " + message.getString());
    }
}
