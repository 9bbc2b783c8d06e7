// Stand-in for Minecraft's Level: blocks by position (air by default), light, sky, rays, entities and a record of sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create("minecraft", "overworld");
    public static final ResourceKey<Level> NETHER = ResourceKey.create("minecraft", "the_nether");

    public final boolean f_46443_;
    public final List<SoundEvent> playedSounds = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    // Blocks by column (x, z), then by height; air is not stored.
    protected final Map<Long, NavigableMap<Integer, BlockState>> columns;
    protected final Map<BlockPos, Integer> blockLight;
    protected final List<Entity> entities;
    private final RandomSource random = RandomSource.m_216327_();
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();

    protected Level(boolean clientSide, ResourceKey<Level> dimension, Level shared) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
        // A level built from another shares its blocks, light and entities, so changes show in
        // both at once; Minecraft keeps client and server worlds apart and syncs them.
        this.columns = shared == null ? new HashMap<>() : shared.columns;
        this.blockLight = shared == null ? new HashMap<>() : shared.blockLight;
        this.entities = shared == null ? new ArrayList<>() : shared.entities;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    private static long columnKey(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    private NavigableMap<Integer, BlockState> column(int x, int z) {
        return columns.getOrDefault(columnKey(x, z), Collections.emptyNavigableMap());
    }

    public BlockState m_8055_(BlockPos pos) {
        return column(pos.m_123341_(), pos.m_123343_()).getOrDefault(pos.m_123342_(), Block.AIR);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        NavigableMap<Integer, BlockState> column = columns.computeIfAbsent(columnKey(pos.m_123341_(), pos.m_123343_()), key -> new TreeMap<>());
        if (state.m_60795_()) {
            column.remove(pos.m_123342_());
        } else {
            column.put(pos.m_123342_(), state);
        }
    }

    public void setBlockLight(BlockPos pos, int light) {
        blockLight.put(pos, light);
    }

    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).getFluidState();
    }

    // Only air at and above the position.
    public boolean m_45527_(BlockPos pos) {
        return column(pos.m_123341_(), pos.m_123343_()).tailMap(pos.m_123342_(), true).isEmpty();
    }

    public int m_46803_(BlockPos pos) {
        // No light spreads: sky light is 15 or 0 and block light is only what setBlockLight
        // stored, while Minecraft propagates both and dims sky light with time.
        return Math.max(m_45527_(pos) ? 15 : 0, blockLight.getOrDefault(pos, 0));
    }

    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (Map.Entry<Integer, BlockState> block : column(x, z).descendingMap().entrySet()) {
            BlockState state = block.getValue();
            boolean blocksMotion = !state.m_60812_(this, null).m_83281_() || !state.getFluidState().m_76178_();
            if (blocksMotion && !(type == Heightmap.Types.MOTION_BLOCKING_NO_LEAVES && state.m_204336_(BlockTags.f_13035_))) {
                return block.getKey() + 1;
            }
        }
        return m_141937_();
    }

    // Walks the blocks along the ray; the first one with collision is hit where the ray enters it.
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - start[0], to.f_82480_ - start[1], to.f_82481_ - start[2]};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] stride = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(start[axis]);
            step[axis] = delta[axis] > 0 ? 1 : -1;
            stride[axis] = delta[axis] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / delta[axis]);
            double toBoundary = delta[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis];
            next[axis] = delta[axis] == 0 ? Double.POSITIVE_INFINITY : toBoundary * stride[axis];
        }
        double travelled = 0.0D;
        while (travelled <= 1.0D) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            // The context's block and fluid modes are ignored; any collision counts as a full cube
            // and fluids never stop the ray.
            if (!m_8055_(pos).m_60812_(this, pos).m_83281_()) {
                return new BlockHitResult(from.m_82520_(delta[0] * travelled, delta[1] * travelled, delta[2] * travelled), pos, false);
            }
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            travelled = next[axis];
            next[axis] += stride[axis];
            cell[axis] += step[axis];
        }
        return new BlockHitResult(to, BlockPos.containing(to.f_82479_, to.f_82480_, to.f_82481_), true);
    }

    public boolean m_45786_(Entity entity) {
        AABB box = entity.m_20191_();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // Only blocks are checked; Minecraft also counts collidable entities and the
                    // world border.
                    if (!m_8055_(pos).m_60812_(this, pos).m_83281_()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    public int m_151558_() {
        // Fixed for every dimension, NETHER included; Minecraft takes both build limits from the
        // dimension type.
        return 320;
    }

    public int m_141937_() {
        return -64;
    }

    public RandomSource m_213780_() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public List<Entity> getEntities() {
        return List.copyOf(entities);
    }

    public void addEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntities()) {
            if (type.isInstance(entity) && entity.m_20191_().intersects(box) && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public Entity m_6815_(int id) {
        return getEntities().stream().filter(entity -> entity.m_19879_() == id).findFirst().orElse(null);
    }

    public Player m_46003_(UUID uuid) {
        return getEntities().stream().filter(entity -> entity instanceof Player && entity.m_20148_().equals(uuid))
                .map(Player.class::cast).findFirst().orElse(null);
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only records the sound; position, volume, pitch and the excluded player are ignored.
        playedSounds.add(sound);
    }
}
