// Stand-in for the game's Level (plain host stub).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps blocks in hash maps rather than the game's chunk sections: a position with no entry reads
 * as the terrain function's block, and setBlock stores only states that differ from it. Chunk
 * objects are made on first access and never unloaded, and one biome serves every position.
 */
public abstract class Level implements BlockGetter {
    private static final ResourceKey<Registry<Level>> DIMENSION_REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(DIMENSION_REGISTRY, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> END =
            ResourceKey.create(DIMENSION_REGISTRY, Identifier.withDefaultNamespace("the_end"));

    protected final ResourceKey<Level> dimension;
    protected final boolean clientSide;
    protected final Holder<Biome> biome;
    protected final int minY;
    protected final int height;
    protected final RandomSource random = RandomSource.create();
    protected Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** The block a position holds until something is set there: the generated ground, air by default. */
    protected Function<BlockPos, BlockState> terrain = pos -> Blocks.AIR.defaultBlockState();
    protected final List<Entity> entities = new ArrayList<>();
    protected final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, Holder<Biome> biome, int minY, int height) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.biome = biome;
        this.minY = minY;
        this.height = height;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long dayTime) { this.dayTime = dayTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    /**
     * The game derives this from sky darkness; here only the day time counts, so 6000 gives true
     * and 18000 or 36000 (12000 after the modulo) give false whatever the weather.
     */
    public boolean isBrightOutside() {
        return Math.floorMod(dayTime, 24000L) < 12000L;
    }

    public int getMinY() { return minY; }
    public int getHeight() { return height; }
    public int getMaxY() { return minY + height - 1; }

    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    /** Generates the ground with {@code terrain}; a client level shares its server level's blocks instead. */
    public void setTerrain(Function<BlockPos, BlockState> terrain) { this.terrain = terrain; }

    public void shareBlocks(Level source) {
        blocks = source.blocks;
        blockEntities = source.blockEntities;
        terrain = source.terrain;
    }

    // --- blocks ---

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? terrain.apply(pos) : state;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity entity) {
        BlockEntity old = blockEntities.put(entity.getBlockPos(), entity);
        if (old != null && old != entity) old.setRemoved();
        entity.setLevel(this);
    }

    /**
     * Ignores flags: unlike the game, no neighbour or shape updates, lighting or block callbacks
     * run, and only block entities are replaced, updated or created. As in the game, a y outside
     * minY to getMaxY or an unchanged state gives false.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < minY || pos.getY() > getMaxY()) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        getChunkAt(pos);
        if (state == terrain.apply(pos)) blocks.remove(pos);
        else blocks.put(pos, state);
        BlockEntity entity = blockEntities.get(pos);
        if (entity != null && old.getBlock() != state.getBlock()) {
            entity.preRemoveSideEffects(pos, old);
            entity.setRemoved();
            blockEntities.remove(pos);
            entity = null;
        } else if (entity != null) {
            entity.setBlockState(state);
        }
        if (entity == null && state.getBlock() instanceof EntityBlock block) {
            BlockEntity created = block.newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
    }

    /**
     * Ignores dropBlock and breaker, so nothing drops and no break effects play, unlike the game's
     * destroyBlock, which drops the block's loot when dropBlock is true.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        if (getBlockState(pos).isAir()) return false;
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
    }

    /** One game tick: the clock, then the entities (removed ones are dropped), then the block entities. */
    public void tick() {
        tickTime();
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
        for (BlockEntity entity : new ArrayList<>(blockEntities.values())) {
            if (!entity.isRemoved()) tickBlockEntity(entity);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T entity) {
        BlockState state = entity.getBlockState();
        if (state.getBlock() instanceof EntityBlock block) {
            BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) entity.getType());
            if (ticker != null) ticker.tick(this, entity.getBlockPos(), state, entity);
        }
    }

    /**
     * Scans the column from the top instead of reading a stored heightmap, and every type but
     * OCEAN_FLOOR stops at the first non-air block, so a torch counts for MOTION_BLOCKING here,
     * unlike in the game.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxY(); y >= minY; y--) {
            BlockState state = getBlockState(new BlockPos(x, y, z));
            if (state.isAir()) continue;
            if (type == Heightmap.Types.OCEAN_FLOOR && !state.getFluidState().isEmpty()) continue;
            return y + 1;
        }
        return minY;
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY(); y <= getMaxY(); y++) {
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).canBeReplaced()) return false;
        }
        return true;
    }

    /**
     * Ignores the entity and treats each block that blocks motion as filling its whole cell,
     * whereas the game tests real collision shapes and colliding entities.
     */
    public boolean noCollision(Entity entity, AABB box) {
        return !anyBlock(box, BlockState::blocksMotion);
    }

    public boolean containsAnyLiquid(AABB box) {
        return anyBlock(box, state -> !state.getFluidState().isEmpty());
    }

    private boolean anyBlock(AABB box, Predicate<BlockState> test) {
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.floor(box.maxY);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ);
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if (test.test(getBlockState(new BlockPos(x, y, z)))) return true;
        return false;
    }

    /** Walks the blocks along the ray and hits the first one the context counts, as a full cube. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        Direction face = null;
        for (int steps = 0; steps < 1024; steps++) {
            BlockPos pos = new BlockPos(x, y, z);
            if (counts(context, getBlockState(pos))) {
                Vec3 at = new AABB(x, y, z, x + 1, y + 1, z + 1).clip(from, to).orElse(from);
                return new BlockHitResult(at, face == null ? Direction.UP : face, pos, face == null);
            }
            if (x == endX && y == endY && z == endZ) break;
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                if (tMaxX > 1) break;
                x += stepX;
                tMaxX += tDeltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY < tMaxZ) {
                if (tMaxY > 1) break;
                y += stepY;
                tMaxY += tDeltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                if (tMaxZ > 1) break;
                z += stepZ;
                tMaxZ += tDeltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        Direction missFace = Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz)
                ? (dy > 0 ? Direction.DOWN : Direction.UP)
                : Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.WEST : Direction.EAST)
                : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.miss(to, missFace, BlockPos.containing(to));
    }

    private static boolean counts(ClipContext context, BlockState state) {
        if (context.fluid() == ClipContext.Fluid.ANY && !state.getFluidState().isEmpty()) return true;
        if (state.isAir() || state.is(Blocks.WATER)) return false;
        return context.block() == ClipContext.Block.OUTLINE || state.blocksMotion();
    }

    // --- chunks ---

    public LevelChunk getChunk(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        LevelChunk chunk = chunks.get(pos);
        if (chunk == null) {
            chunk = new LevelChunk(this, pos);
            chunks.put(pos, chunk);
            chunkLoaded(chunk);
        }
        return chunk;
    }

    /** Called when a chunk is created (loaded); the server level tells the loader's chunk events. */
    protected void chunkLoaded(LevelChunk chunk) {
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public boolean hasChunkAt(BlockPos pos) {
        return chunks.containsKey(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4));
    }

    public List<BlockEntity> blockEntitiesNear(BlockPos center, int range) {
        List<BlockEntity> found = new ArrayList<>();
        blockEntities.forEach((pos, entity) -> {
            if (pos.distSqr(center) <= (double) range * range) found.add(entity);
        });
        return found;
    }

    public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos chunk) {
        Map<BlockPos, BlockEntity> found = new HashMap<>();
        blockEntities.forEach((pos, entity) -> {
            if (pos.getX() >> 4 == chunk.x() && pos.getZ() >> 4 == chunk.z()) found.put(pos, entity);
        });
        return found;
    }

    // --- entities ---

    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    /** The blocks set since the level was generated (those that differ from its terrain), for saving. */
    public Map<BlockPos, BlockState> changedBlocks() { return java.util.Collections.unmodifiableMap(blocks); }

    public List<Entity> getAllEntities() { return List.copyOf(entities); }

    /** Takes an entity out without removing it, as when it moves to another level. */
    public void removeEntity(Entity entity) { entities.remove(entity); }

    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) return entity;
        }
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && intersects(entity.getBoundingBox(), box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && intersects(entity.getBoundingBox(), box)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) found.add(cast);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    private static boolean intersects(AABB a, AABB b) {
        return a.minX < b.maxX && a.maxX > b.minX && a.minY < b.maxY && a.maxY > b.minY
                && a.minZ < b.maxZ && a.maxZ > b.minZ;
    }

    public Player getNearestPlayer(double x, double y, double z, double maxDistance, Predicate<Entity> filter) {
        Player nearest = null;
        double best = -1;
        for (Entity entity : entities) {
            if (!(entity instanceof Player player) || entity.isRemoved() || !filter.test(entity)) continue;
            double dx = entity.getX() - x, dy = entity.getY() - y, dz = entity.getZ() - z;
            double d = dx * dx + dy * dy + dz * dz;
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && (best < 0 || d < best)) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    public Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, e -> true);
    }

    // --- effects (no renderer or sound system here) ---

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Entity except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, at.getX(), at.getY(), at.getZ(), sound, source, volume, pitch);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean overrideLimiter, double x, double y, double z, double dx, double dy, double dz) {
    }
}
