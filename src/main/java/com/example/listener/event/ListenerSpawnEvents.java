/*
 * Runs a server-side encounter system that spawns temporary listener entities near players who are
 * in dark caves or on the overworld surface, and later discards them. A player tick handler runs
 * once per second. It sorts each player into a mode, counts down that player's cooldown in a
 * static map, and when the cooldown runs out tries a peek spawn behind cover or, underground only,
 * a plain hidden spawn. Each entity spawned here gets an owner UUID and tick counters in its
 * persistent data, and the same handler advances those counters to decide when to remove it. The
 * per-player maps are cleared on logout, dimension change and server stop.
 */
package com.example.listener.event;

import com.example.listener.entity.ListenerEntity;
import com.example.listener.registry.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus, so the static handlers below receive game events without
 * being instantiated.
 */
@Mod.EventBusSubscriber(modid = "listener", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ListenerSpawnEvents {
    /**
     * Inclusive range of floored player Y values that can count as a cave, checked in
     * isPlayerInCave.
     */
    private static final int MIN_PLAYER_Y = -55;
    private static final int MAX_PLAYER_Y = 52;
    /**
     * Plain spawns are placed on a ring 28 to 42 blocks from the player horizontally, before
     * flooring to block coordinates.
     */
    private static final int MIN_SPAWN_DISTANCE = 28;
    private static final int MAX_SPAWN_DISTANCE = 42;
    /**
     * Plain spawns need a local light level of at most 5, and the player's own position may be up
     * to 4 brighter, which is 9.
     */
    private static final int MAX_LOCAL_BRIGHTNESS = 5;
    /**
     * Cooldowns are in ticks and are built as MIN plus a random value from 0 to EXTRA inclusive.
     * Cave first attempts therefore fall between 2400 and 4800 ticks, while every surface cooldown
     * is exactly 6000 because its EXTRA is 0.
     */
    private static final int CAVE_FIRST_ATTEMPT_MIN_TICKS = 2400;
    private static final int CAVE_FIRST_ATTEMPT_EXTRA_TICKS = 2400;
    private static final int CAVE_SUCCESS_COOLDOWN_MIN_TICKS = 4800;
    private static final int CAVE_SUCCESS_COOLDOWN_EXTRA_TICKS = 3600;
    private static final int CAVE_FAILED_ATTEMPT_MIN_TICKS = 4800;
    private static final int CAVE_FAILED_ATTEMPT_EXTRA_TICKS = 3600;
    private static final int SURFACE_FIRST_ATTEMPT_MIN_TICKS = 6000;
    private static final int SURFACE_FIRST_ATTEMPT_EXTRA_TICKS = 0;
    private static final int SURFACE_SUCCESS_COOLDOWN_MIN_TICKS = 6000;
    private static final int SURFACE_SUCCESS_COOLDOWN_EXTRA_TICKS = 0;
    private static final int SURFACE_FAILED_ATTEMPT_MIN_TICKS = 6000;
    private static final int SURFACE_FAILED_ATTEMPT_EXTRA_TICKS = 0;
    /**
     * Outer sampling loop counts for plain spawns and for cave peek spawns. Each sample then scans
     * a vertical range of Y values.
     */
    private static final int SPAWN_SEARCH_ATTEMPTS = 28;
    private static final int PEEK_SEARCH_ATTEMPTS = 220;
    private static final int PEEK_MIN_DISTANCE = 8;
    private static final int SURFACE_PEEK_MIN_DISTANCE = 8;
    private static final int SURFACE_PEEK_MAX_DISTANCE = 28;
    /**
     * The peek animation lasts 140 ticks, which is 7 seconds.
     */
    private static final int PEEK_DURATION_TICKS = 140;
    /**
     * Offsets from the spawn block's bottom centre to where the peeking head is expected, used to
     * test whether the player could see it.
     */
    private static final double PEEK_HEAD_SIDE_OFFSET = 0.78;
    private static final double PEEK_HEAD_FORWARD_OFFSET = 0.42;
    private static final double PEEK_HEAD_HEIGHT = 2.15;
    /**
     * Chance, per expired cooldown, of trying a peek. Surface mode never falls back to a plain
     * spawn, so a failed roll there counts as a failed attempt.
     */
    private static final float CAVE_PEEK_CHANCE = 0.2F;
    private static final float SURFACE_PEEK_CHANCE = 0.4F;
    /**
     * Despawn rules applied by updateOwnedEventListeners. The counters grow by 20 for each
     * once-per-second check, so 1200 means 60 seconds of age and 100 means five consecutive checks
     * beyond 96 blocks.
     */
    private static final int EVENT_MAX_LIFETIME_TICKS = 1200;
    private static final double FAR_DESPAWN_DISTANCE = 96.0;
    private static final int FAR_DESPAWN_DELAY_TICKS = 100;
    /**
     * Equal to one check interval, so a single check while the owner is not eligible is enough to
     * reach this delay.
     */
    private static final int INVALID_AREA_DESPAWN_DELAY_TICKS = 20;

    // 事件生成的 listener 在持久化数据中使用的标签键。
    private static final String TAG_EVENT_SPAWN = "ListenerEventSpawn";
    private static final String TAG_EVENT_OWNER = "ListenerEventOwner";
    private static final String TAG_EVENT_AGE = "ListenerEventAge";
    private static final String TAG_EVENT_FAR_TICKS = "ListenerEventFarTicks";
    private static final String TAG_EVENT_INVALID_TICKS = "ListenerEventInvalidTicks";

    /**
     * Half-width of the box around the player searched for any living listener, owned or not. A
     * listener anywhere in it blocks a new spawn.
     */
    private static final double EXISTING_LISTENER_RANGE = 96.0;

    /**
     * NONE stops attempts and removes the player's cooldown entry. CAVE and SURFACE select
     * different search routines and cooldown ranges.
     */
    private enum EncounterMode {
        NONE,
        CAVE,
        SURFACE
    }

    /**
     * peekLeft is expressed relative to the listener's own facing toward the player, not as a
     * world direction.
     */
    private record PeekPlacement(BlockPos spawnPos, boolean peekLeft) {
    }

    /**
     * Remaining ticks until each player's next attempt. A missing entry means the first cooldown
     * for the current mode is used.
     */
    private static final Map<UUID, Integer> ATTEMPT_COOLDOWNS = new HashMap<>();
    /**
     * Last mode seen for each player, so that a mode change can be detected and the cooldown
     * restarted.
     */
    private static final Map<UUID, EncounterMode> PLAYER_MODES = new HashMap<>();
    /**
     * Zero means the fixed per-mode ranges apply. Any positive value replaces the first, success
     * and failure cooldowns alike.
     */
    private static int customSpawnIntervalTicks = 0;

    private ListenerSpawnEvents() {
    }

    /**
     * 允许外部逻辑临时接管生成节奏，而不是完全依赖固定的首次/成功/失败冷却区间。
     */
    public static void setCustomSpawnIntervalSeconds(int seconds) {
        // Zero or negative disables the override. For example, 3 seconds becomes 60 ticks.
        if (seconds <= 0) {
            customSpawnIntervalTicks = 0;
        } else {
            customSpawnIntervalTicks = Math.max(20, seconds * 20);
        }
        // Clearing the map makes each player's next check fall back to getFirstCooldown, which
        // then returns the new interval, so the change takes effect without waiting out old
        // cooldowns.
        ATTEMPT_COOLDOWNS.clear();
    }

    public static int getCustomSpawnIntervalSeconds() {
        // Integer division drops any remainder of ticks.
        return customSpawnIntervalTicks <= 0 ? 0 : customSpawnIntervalTicks / 20;
    }

    public static void forceNextAttempt(ServerPlayer player) {
        // The next once-per-second check subtracts 20 from 0, reaches -20 and attempts at once,
        // unless the mode changed or is NONE on that check.
        ATTEMPT_COOLDOWNS.put(player.m_20148_(), 0);
    }

    /**
     * Tries a peek immediately and ignores the cooldown and the random peek chance. Returns false
     * without touching the cooldown when nothing spawns.
     */
    public static boolean forcePeekNow(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        if (hasNearbyListener(level, player)) {
            return false;
        }
        EncounterMode mode = getEncounterMode(level, player);
        boolean spawned;
        if (mode == EncounterMode.SURFACE) {
            spawned = trySpawnSurfacePeekListener(level, player);
        } else if (mode == EncounterMode.CAVE) {
            spawned = trySpawnPeekListener(level, player);
        } else {
            return false;
        }

        if (spawned) {
            // Only a success resets the cooldown. A failed forced peek leaves the existing
            // countdown running.
            ATTEMPT_COOLDOWNS.put(player.m_20148_(), getSuccessCooldown(level.m_213780_(), mode));
        }
        return spawned;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handling only the END phase means each player is processed once per tick rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        // 每秒检查一次即可，避免高频统计带来额外性能压力。
        if (player.f_19797_ % 20 != 0 || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        UUID playerId = player.m_20148_();
        RandomSource random = level.m_213780_();
        EncounterMode mode = getEncounterMode(level, player);
        boolean playerInCave = mode == EncounterMode.CAVE;
        // Only cave mode counts as eligible here, and listener ages advance on every check,
        // including when mode is NONE.
        updateOwnedEventListeners(level, player, playerInCave);

        // 模式切换时重新设置首轮冷却，避免玩家刚返回山洞就立刻连续触发。
        EncounterMode previousMode = PLAYER_MODES.getOrDefault(playerId, EncounterMode.NONE);
        if (mode != previousMode) {
            PLAYER_MODES.put(playerId, mode);
            if (mode == EncounterMode.NONE) {
                ATTEMPT_COOLDOWNS.remove(playerId);
                return;
            }
            // A new mode starts a fresh first cooldown and skips this check's attempt. Going from
            // NONE to CAVE, for example, waits 2400 to 4800 ticks before the first try.
            ATTEMPT_COOLDOWNS.put(playerId, getFirstCooldown(random, mode));
            return;
        }

        if (mode == EncounterMode.NONE) {
            return;
        }

        Integer storedCooldown = ATTEMPT_COOLDOWNS.get(playerId);
        // Each check covers 20 ticks. A stored 30 leaves 10 and waits, while a stored 20 reaches 0
        // and falls through to an attempt.
        int cooldown = storedCooldown != null ? storedCooldown : getFirstCooldown(random, mode);
        cooldown -= 20;
        if (cooldown > 0) {
            ATTEMPT_COOLDOWNS.put(playerId, cooldown);
            return;
        }

        if (hasNearbyListener(level, player)) {
            // An existing listener nearby defers the attempt by 300 ticks, which is 15 seconds,
            // without counting it as a failure.
            ATTEMPT_COOLDOWNS.put(playerId, 300);
            return;
        }

        boolean spawned;
        if (mode == EncounterMode.SURFACE) {
            // 地表只尝试偷看，并且只会出现在树干后方。
            boolean surfacePeekRolled = random.m_188501_() < SURFACE_PEEK_CHANCE;
            spawned = surfacePeekRolled && trySpawnSurfacePeekListener(level, player);
        } else {
            // 地下按概率选择偷看或普通生成。
            boolean peekRolled = random.m_188501_() < CAVE_PEEK_CHANCE;
            if (peekRolled) {
                spawned = trySpawnPeekListener(level, player);
            } else {
                spawned = trySpawnListener(level, player);
            }
        }
        if (spawned) {
            ATTEMPT_COOLDOWNS.put(playerId, getSuccessCooldown(random, mode));
        } else {
            ATTEMPT_COOLDOWNS.put(playerId, getFailedCooldown(random, mode));
        }
    }

    /**
     * 负责事件生成的临时 listener 的寿命判定。
     * 玩家离得太远、离开有效区域或寿命到期时及时清理，避免世界里残留“站桩怪”。
     */
    private static void updateOwnedEventListeners(ServerLevel level, ServerPlayer player, boolean playerEligible) {
        // Iterates every entity in this level and picks out only the listeners tagged as owned by
        // this player.
        UUID ownerId = player.m_20148_();
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof ListenerEntity listener) || !isOwnedEventListener(listener, ownerId)) {
                continue;
            }
            // A dead listener, or an owner who is dead or spectating, discards the listener at
            // once, ahead of all counter rules.
            if (!listener.m_6084_() || !player.m_6084_() || player.m_5833_()) {
                listener.m_146870_();
                continue;
            }

            // Counters live in persistent data, so they are read, incremented by 20 for the
            // once-per-second call, and written back on each check.
            int ageTicks = listener.getPersistentData().m_128451_(TAG_EVENT_AGE) + 20;
            listener.getPersistentData().m_128405_(TAG_EVENT_AGE, ageTicks);

            double distanceSquared = listener.m_20280_(player);
            int farTicks = listener.getPersistentData().m_128451_(TAG_EVENT_FAR_TICKS);
            // The distance is compared squared against 96 squared, which is 9216, so no square
            // root is needed. Coming closer resets the far counter, so only consecutive far checks
            // add up.
            if (distanceSquared > FAR_DESPAWN_DISTANCE * FAR_DESPAWN_DISTANCE) {
                farTicks += 20;
            } else {
                farTicks = 0;
            }
            listener.getPersistentData().m_128405_(TAG_EVENT_FAR_TICKS, farTicks);

            int invalidTicks = listener.getPersistentData().m_128451_(TAG_EVENT_INVALID_TICKS);
            if (!playerEligible) {
                invalidTicks += 20;
            } else {
                invalidTicks = 0;
            }
            listener.getPersistentData().m_128405_(TAG_EVENT_INVALID_TICKS, invalidTicks);

            if (farTicks >= FAR_DESPAWN_DELAY_TICKS) {
                listener.m_146870_();
                continue;
            }

            // Leaving the eligible area removes the listener only while it is idle: not peeking,
            // not seeing the player, not chasing and not grabbing.
            if (invalidTicks >= INVALID_AREA_DESPAWN_DELAY_TICKS && !listener.isPeeking()
                    && !listener.m_142582_(player) && !listener.isChasing() && !listener.isGrabbing()) {
                listener.m_146870_();
                continue;
            }

            // Age expiry still spares a listener that is chasing or grabbing. It keeps aging and
            // is removed on the first check after it stops.
            if (ageTicks >= EVENT_MAX_LIFETIME_TICKS && !listener.isChasing() && !listener.isGrabbing()) {
                listener.m_146870_();
            }
        }
    }

    /**
     * Requires both the spawn flag and a stored owner UUID, so listeners spawned by other means
     * are never touched by the despawn or cleanup code.
     */
    private static boolean isOwnedEventListener(ListenerEntity listener, UUID ownerId) {
        if (!listener.getPersistentData().m_128471_(TAG_EVENT_SPAWN)) {
            return false;
        }
        if (!listener.getPersistentData().m_128403_(TAG_EVENT_OWNER)) {
            return false;
        }
        return ownerId.equals(listener.getPersistentData().m_128342_(TAG_EVENT_OWNER));
    }

    /**
     * Cave is tested before surface, so a position that passed both tests would be treated as a
     * cave.
     */
    private static EncounterMode getEncounterMode(ServerLevel level, ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_()) {
            return EncounterMode.NONE;
        }
        if (isPlayerInCave(level, player)) {
            return EncounterMode.CAVE;
        }
        if (isPlayerOnSurface(level, player)) {
            return EncounterMode.SURFACE;
        }
        return EncounterMode.NONE;
    }

    /**
     * 地下生成必须是“封闭 / 半封闭黑暗区域”，而不是开阔地表夜晚。
     * 这里要求：头顶有方块、所在亮度足够低，且大致处于指定的洞穴高度区间。
     */
    private static boolean isPlayerInCave(ServerLevel level, ServerPlayer player) {
        // The feet Y is floored before the range test. A Y of -55.4, for example, floors to -56
        // and is rejected.
        int blockY = Mth.m_14107_(player.m_20186_());
        if (blockY < MIN_PLAYER_Y || blockY > MAX_PLAYER_Y) {
            return false;
        }
        BlockPos playerPos = player.m_20183_();
        // Sky visibility is tested one block above the feet position.
        if (level.m_45527_(playerPos.m_7494_())) {
            return false;
        }
        // 玩家所在位置的亮度上限比生成点略宽。
        return level.m_46803_(playerPos) <= MAX_LOCAL_BRIGHTNESS + 4;
    }

    /**
     * 地表触发：必须在主世界、高度不低于 55、不在液体中、靠近真实地表，
     * 且头顶到最高遮挡方块之间只有空气、树叶或无碰撞方块。
     */
    private static boolean isPlayerOnSurface(ServerLevel level, ServerPlayer player) {
        // Only the overworld qualifies.
        if (level.m_46472_() != Level.f_46428_) {
            return false;
        }
        if (player.m_20186_() < 55.0D) {
            return false;
        }
        BlockPos playerPos = player.m_20183_();
        if (!level.m_6425_(playerPos).m_76178_()) {
            return false;
        }

        // The player must be between 4 blocks below and 10 blocks above the highest
        // motion-blocking non-leaf block in their column. With a surface at 70 that means Y 66 to
        // 80.
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, playerPos.m_123341_(), playerPos.m_123343_());
        if (player.m_20186_() < surfaceY - 4.0D || player.m_20186_() > surfaceY + 10.0D) {
            return false;
        }
        return hasOpenOrLeafySkyPath(level, playerPos);
    }

    // 从玩家头顶向上直到 MOTION_BLOCKING 高度，只允许空气、树叶或无碰撞方块。
    private static boolean hasOpenOrLeafySkyPath(ServerLevel level, BlockPos playerPos) {
        // The scan stops just below the MOTION_BLOCKING height. If the player is already above it,
        // the loop never runs and the path counts as open.
        int blockingHeight = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, playerPos.m_123341_(), playerPos.m_123343_());
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = playerPos.m_123342_() + 1; y < blockingHeight; y++) {
            cursor.m_122178_(playerPos.m_123341_(), y, playerPos.m_123343_());
            BlockState state = level.m_8055_(cursor);
            if (!state.m_60795_() && !state.m_204336_(BlockTags.f_13035_)
                    && !state.m_60812_(level, cursor).m_83281_()) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasNearbyListener(ServerLevel level, ServerPlayer player) {
        // The box is the player's bounding box grown 96 blocks on every axis, so the range is a
        // cube rather than a sphere.
        return !level.m_6443_(ListenerEntity.class,
                player.m_20191_().m_82400_(EXISTING_LISTENER_RANGE),
                LivingEntity::m_6084_).isEmpty();
    }

    /**
     * 地表窥视只在真实树干后方进行：在玩家周围环形范围内查找地表最高处的原木，
     * 回溯到树干根部并确认是带树叶的树后，再寻找能藏住身体的偷看位。
     */
    private static boolean trySpawnSurfacePeekListener(ServerLevel level, ServerPlayer player) {
        RandomSource random = level.m_213780_();
        // Scans a 57 by 57 grid around the player. Each index starts at a random offset and wraps
        // modulo the diameter, so every cell is visited exactly once but from a different starting
        // corner each time. With startX 50 and xOffset 10, for example, (60 % 57) is 3 and dx is
        // -25.
        int radius = SURFACE_PEEK_MAX_DISTANCE;
        int diameter = radius * 2 + 1;
        int startX = random.m_188503_(diameter);
        int startZ = random.m_188503_(diameter);
        for (int xOffset = 0; xOffset < diameter; xOffset++) {
            int dx = -radius + ((startX + xOffset) % diameter);
            for (int zOffset = 0; zOffset < diameter; zOffset++) {
                int dz = -radius + ((startZ + zOffset) % diameter);
                int horizontalSquared = dx * dx + dz * dz;
                // Only keeps cells on a ring 8 to 28 blocks out, measured by the squared
                // horizontal distance.
                if (horizontalSquared < SURFACE_PEEK_MIN_DISTANCE * SURFACE_PEEK_MIN_DISTANCE
                        || horizontalSquared > SURFACE_PEEK_MAX_DISTANCE * SURFACE_PEEK_MAX_DISTANCE) {
                    continue;
                }

                int x = player.m_20183_().m_123341_() + dx;
                int z = player.m_20183_().m_123343_() + dz;
                // Subtracting 1 from the heightmap value gives the topmost non-leaf blocking block
                // in that column, which must be a log.
                int topY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                BlockPos possibleTrunk = new BlockPos(x, topY, z);
                BlockState state = level.m_8055_(possibleTrunk);
                if (!state.m_204336_(BlockTags.f_13106_)) {
                    continue;
                }

                // 先沿原木向下找到树干最底部，后续判定都以树干根部为准。
                BlockPos trunkBase = findTreeTrunkBase(level, possibleTrunk);
                if (!isRealTreeTrunk(level, trunkBase)) {
                    continue;
                }

                PeekPlacement placement = findHiddenPeekPlacement(level, player, trunkBase, true);
                if (placement == null) {
                    continue;
                }

                // The result of the first spawn attempt is returned directly, so a failed entity
                // spawn ends the search rather than trying further trees.
                return spawnPeekEntity(level, player, placement.spawnPos(), placement.peekLeft());
            }
        }
        return false;
    }

    /**
     * 从命中的原木一路向下爬到树干根部，最多向下 32 格。
     */
    private static BlockPos findTreeTrunkBase(ServerLevel level, BlockPos trunkPos) {
        // Walks down while the block below is a log. It stops after 32 steps even if logs
        // continue, and returns the input unchanged if there is no log below it.
        BlockPos current = trunkPos;
        for (int step = 0; step < 32; step++) {
            BlockPos below = current.m_7495_();
            if (!level.m_8055_(below).m_204336_(BlockTags.f_13106_)) {
                break;
            }
            current = below;
        }
        return current;
    }

    /**
     * 至少要像一根天然树干：连续三段原木，并在局部范围内能找到树叶。
     */
    private static boolean isRealTreeTrunk(ServerLevel level, BlockPos trunkBase) {
        // The base and the two blocks above it must all be logs.
        if (!level.m_8055_(trunkBase).m_204336_(BlockTags.f_13106_)
                || !level.m_8055_(trunkBase.m_7494_()).m_204336_(BlockTags.f_13106_)
                || !level.m_8055_(trunkBase.m_6630_(2)).m_204336_(BlockTags.f_13106_)) {
            return false;
        }

        // Searches a 7 by 8 by 7 box starting at the base height, 392 positions in all, and
        // accepts the trunk on the first leaf block found.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = 0; dy <= 7; dy++) {
                for (int dz = -3; dz <= 3; dz++) {
                    if (level.m_8055_(trunkBase.m_7918_(dx, dy, dz)).m_204336_(BlockTags.f_13035_)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each sample picks a random column 8 to 26 blocks away and scans downward from 6 above to 10
     * below the player's feet, clamped inside the build limits. Unlike the surface search, a
     * failed spawn keeps scanning lower Y values and further samples.
     */
    private static boolean trySpawnPeekListener(ServerLevel level, ServerPlayer player) {
        RandomSource random = level.m_213780_();

        // 地下偷看采样连续三格高的固体覆盖列作为掩体，再从掩体背后寻找站立位。
        for (int i = 0; i < PEEK_SEARCH_ATTEMPTS; i++) {
            double angle = random.m_188500_() * Math.PI * 2;
            double distance = PEEK_MIN_DISTANCE + random.m_188500_() * 18.0;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
            int topY = Math.min(level.m_151558_() - 4, Mth.m_14107_(player.m_20186_()) + 6);
            int bottomY = Math.max(level.m_141937_() + 2, Mth.m_14107_(player.m_20186_()) - 10);
            for (int y = topY; y >= bottomY; y--) {
                BlockPos coverPos = new BlockPos(x, y, z);
                if (!isCaveCoverColumn(level, coverPos)) {
                    continue;
                }

                PeekPlacement placement = findHiddenPeekPlacement(level, player, coverPos, false);
                if (placement == null) {
                    continue;
                }

                if (spawnPeekEntity(level, player, placement.spawnPos(), placement.peekLeft())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 地下覆盖体至少要像一块“会遮住身体的大石头”：同一列连续三格都有碰撞体积。
     */
    private static boolean isCaveCoverColumn(ServerLevel level, BlockPos coverPos) {
        // Three stacked blocks with non-empty collision shapes count as cover, so partial shapes
        // such as slabs also qualify.
        return isSolidCover(level, coverPos)
                && isSolidCover(level, coverPos.m_7494_())
                && isSolidCover(level, coverPos.m_6630_(2));
    }

    private static boolean isSolidCover(ServerLevel level, BlockPos pos) {
        return !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    /**
     * 在覆盖体背向玩家的一侧寻找偷看站立位，要求：
     * - 站立位有结实地面，且向上三格没有碰撞和液体
     * - 玩家看向身体的视线会被这块覆盖体挡住
     * - 左右两侧至少有一侧的头部位置能露给玩家看
     */
    private static PeekPlacement findHiddenPeekPlacement(ServerLevel level, ServerPlayer player,
            BlockPos coverPos, boolean surface) {
        // The spawn position is the block directly behind the cover on the side away from the
        // player. For the surface search the cover position is the trunk base.
        Direction towardPlayer = getHorizontalDirectionToPlayer(coverPos, player);
        BlockPos spawnPos = coverPos.m_121945_(towardPlayer.m_122424_());
        if (!isHiddenPeekSpawnPosition(level, spawnPos, surface)) {
            return null;
        }

        if (!isBodyHiddenByCover(level, player, spawnPos, coverPos)) {
            return null;
        }

        Boolean peekLeft = chooseVisiblePeekSide(level, player, spawnPos, towardPlayer);
        if (peekLeft == null) {
            return null;
        }
        return new PeekPlacement(spawnPos, peekLeft);
    }

    /**
     * Shared by cave and surface peeks. The surface case skips the light and sky checks.
     */
    private static boolean isHiddenPeekSpawnPosition(ServerLevel level, BlockPos spawnPos, boolean surface) {
        if (!level.m_6857_().m_61937_(spawnPos)) {
            return false;
        }
        BlockPos floorPos = spawnPos.m_7495_();
        // The floor must have a sturdy top face, and the spawn block plus the two above it must
        // have no collision and no fluid, leaving a three-block-tall space.
        if (!level.m_8055_(floorPos).m_60783_(level, floorPos, Direction.UP)) {
            return false;
        }

        for (int upOffset = 0; upOffset <= 2; upOffset++) {
            BlockPos checked = spawnPos.m_6630_(upOffset);
            if (!level.m_8055_(checked).m_60812_(level, checked).m_83281_()) {
                return false;
            }
            if (!level.m_6425_(checked).m_76178_()) {
                return false;
            }
        }

        if (!surface) {
            // Cave peeks tolerate light up to 7, slightly more than the 5 allowed for plain
            // spawns.
            if (level.m_46803_(spawnPos) > 7) {
                return false;
            }
            if (level.m_45527_(spawnPos.m_6630_(2))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isBodyHiddenByCover(ServerLevel level, ServerPlayer player,
            BlockPos spawnPos, BlockPos coverPos) {
        // Aims at 1.25 blocks above the spawn block's floor, roughly body height. The first block
        // the ray hits must belong to the three-block cover column, so being hidden by some other
        // block does not count.
        Vec3 bodyTarget = Vec3.m_82539_(spawnPos).m_82520_(0.0D, 1.25D, 0.0D);
        BlockHitResult hit = level.m_45547_(new ClipContext(player.m_146892_(), bodyTarget,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            return false;
        }
        BlockPos hitPos = hit.m_82425_();
        return hitPos.equals(coverPos) || hitPos.equals(coverPos.m_7494_()) || hitPos.equals(coverPos.m_6630_(2));
    }

    /**
     * 偷看是“头部从覆盖体侧面露出”，所以这里只允许选玩家能看到的那侧。
     * 左侧或右侧都可以，只要玩家眼睛到该侧头部位置的视线是通的即可；两侧都通时随机选一侧。
     */
    private static Boolean chooseVisiblePeekSide(ServerLevel level, ServerPlayer player, BlockPos spawnPos, Direction towardPlayer) {
        // With the player to the EAST, for example, the two candidate sides are NORTH
        // (counter-clockwise) and SOUTH (clockwise).
        Direction worldLeft = towardPlayer.m_122428_();
        Direction worldRight = towardPlayer.m_122427_();
        Vec3 leftTarget = getPeekHeadTarget(spawnPos, towardPlayer, worldLeft);
        Vec3 rightTarget = getPeekHeadTarget(spawnPos, towardPlayer, worldRight);
        boolean canUseLeftTarget = hasClearViewToPoint(level, player, leftTarget);
        boolean canUseRightTarget = hasClearViewToPoint(level, player, rightTarget);
        if (!canUseLeftTarget && !canUseRightTarget) {
            return null;
        }
        Vec3 selectedTarget;
        if (canUseLeftTarget && canUseRightTarget) {
            selectedTarget = level.m_213780_().m_188499_() ? leftTarget : rightTarget;
        } else {
            selectedTarget = canUseLeftTarget ? leftTarget : rightTarget;
        }
        // The chosen world-side point is converted into the listener-relative left or right that
        // the entity expects.
        return isTargetOnListenerLeft(spawnPos, player, selectedTarget);
    }

    private static boolean isTargetOnListenerLeft(BlockPos spawnPos, ServerPlayer player, Vec3 target) {
        Vec3 center = Vec3.m_82539_(spawnPos);
        double forwardX = player.m_20185_() - center.f_82479_;
        double forwardZ = player.m_20189_() - center.f_82481_;
        // The forward vector runs from the spawn block's centre toward the player. A player
        // standing almost exactly on that centre gives no direction, so the result defaults to
        // left.
        double length = Math.sqrt(forwardX * forwardX + forwardZ * forwardZ);
        if (length < 0.0001D) {
            return true;
        }
        forwardX /= length;
        forwardZ /= length;

        // 实体需要使用自身朝向语义来理解 peekLeft，而不是直接相信世界方向 enum。
        // 因此这里把目标点相对实体朝向的左右关系换算成前向/左向的点积判断。
        double leftX = forwardZ;
        double leftZ = -forwardX;
        double targetX = target.f_82479_ - center.f_82479_;
        double targetZ = target.f_82481_ - center.f_82481_;
        // Left is forward rotated to (forwardZ, -forwardX), and a positive dot product means left.
        // With the player due east, forward is (1, 0) and left is (0, -1). A NORTH head target at
        // z offset -0.78 then gives 0.78, so it counts as left.
        return targetX * leftX + targetZ * leftZ > 0.0D;
    }

    private static Vec3 getPeekHeadTarget(BlockPos spawnPos, Direction towardPlayer, Direction side) {
        // With the player to the EAST and the side NORTH, the offset from the bottom centre is
        // (0.42, 2.15, -0.78): slightly toward the player, to one side, at head height.
        return Vec3.m_82539_(spawnPos)
                .m_82520_(side.m_122429_() * PEEK_HEAD_SIDE_OFFSET + towardPlayer.m_122429_() * PEEK_HEAD_FORWARD_OFFSET,
                        PEEK_HEAD_HEIGHT,
                        side.m_122431_() * PEEK_HEAD_SIDE_OFFSET + towardPlayer.m_122431_() * PEEK_HEAD_FORWARD_OFFSET);
    }

    private static boolean hasClearViewToPoint(ServerLevel level, ServerPlayer player, Vec3 target) {
        // 射线没有撞到方块，或撞击点距离目标足够近，都视为能看到该位置。
        BlockHitResult hit = level.m_45547_(new ClipContext(player.m_146892_(), target,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            return true;
        }
        // The squared distance is at most 0.2, so a hit within about 0.45 blocks of the target
        // still counts as visible.
        return hit.m_82450_().m_82557_(target) <= 0.2D;
    }

    private static Direction getHorizontalDirectionToPlayer(BlockPos origin, ServerPlayer player) {
        double deltaX = player.m_20185_() - (origin.m_123341_() + 0.5D);
        double deltaZ = player.m_20189_() - (origin.m_123343_() + 0.5D);
        // The axis with the larger absolute offset wins and ties go to the X axis. A zero offset
        // resolves to EAST, and an offset of (-3, 2) gives WEST.
        if (Math.abs(deltaX) >= Math.abs(deltaZ)) {
            return deltaX >= 0.0D ? Direction.EAST : Direction.WEST;
        }
        return deltaZ >= 0.0D ? Direction.SOUTH : Direction.NORTH;
    }

    private static boolean spawnPeekEntity(ServerLevel level, ServerPlayer player, BlockPos spawnPos, boolean peekLeft) {
        // A failed entity creation returns false before anything is placed in the world.
        ListenerEntity listener = ModEntities.LISTENER.get().m_20615_(level);
        if (listener == null) {
            return false;
        }

        double deltaX = player.m_20185_() - (spawnPos.m_123341_() + 0.5D);
        double deltaZ = player.m_20189_() - (spawnPos.m_123343_() + 0.5D);
        // 弧度转角度
        float yaw = (float) (Mth.m_14136_(deltaZ, deltaX) * 57.2957763671875D) - 90.0F;
        listener.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, yaw, 0.0F);
        // 落位后立刻校正朝向，让身体和头部都面向玩家；peekLeft 只决定从哪一侧露出。
        listener.snapTowardPlayer(player);

        // The collision check runs before the tags are written or the entity is added, and a
        // blocked position discards the unadded entity.
        if (!level.m_45786_(listener)) {
            listener.m_146870_();
            return false;
        }

        listener.getPersistentData().m_128379_(TAG_EVENT_SPAWN, true);
        // Only peek spawns carry this extra flag. Plain spawns set the owner and counter tags
        // alone.
        listener.getPersistentData().m_128379_("ListenerPeekEvent", true);
        listener.getPersistentData().m_128362_(TAG_EVENT_OWNER, player.m_20148_());
        listener.getPersistentData().m_128405_(TAG_EVENT_AGE, 0);
        listener.getPersistentData().m_128405_(TAG_EVENT_FAR_TICKS, 0);
        listener.getPersistentData().m_128405_(TAG_EVENT_INVALID_TICKS, 0);

        // Tags are written before finalize and add, so the entity is already recognised by the
        // despawn logic on its first check. A rejected add discards the entity.
        listener.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.EVENT, null, null);
        if (!level.m_7967_(listener)) {
            listener.m_146870_();
            return false;
        }
        // Facing is snapped again after the entity joins the level, before the 140-tick peek
        // starts.
        listener.snapTowardPlayer(player);
        listener.startPeekEvent(peekLeft, PEEK_DURATION_TICKS);
        return true;
    }

    private static boolean trySpawnListener(ServerLevel level, ServerPlayer player) {
        RandomSource random = level.m_213780_();
        for (int i = 0; i < SPAWN_SEARCH_ATTEMPTS; i++) {
            double angle = random.m_188500_() * Math.PI * 2;
            // The distance is uniform between 28 and 42. The Y scan runs from 8 above to 14 below
            // the feet, clamped to the build limits, and picks the first valid position from the
            // top down.
            double distance = MIN_SPAWN_DISTANCE + random.m_188500_() * (MAX_SPAWN_DISTANCE - MIN_SPAWN_DISTANCE);
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
            int topY = Math.min(level.m_151558_() - 3, Mth.m_14107_(player.m_20186_()) + 8);
            int bottomY = Math.max(level.m_141937_() + 2, Mth.m_14107_(player.m_20186_()) - 14);
            for (int y = topY; y >= bottomY; y--) {
                BlockPos spawnPos = new BlockPos(x, y, z);
                if (!isValidSpawnPosition(level, player, spawnPos)) {
                    continue;
                }

                ListenerEntity listener = ModEntities.LISTENER.get().m_20615_(level);
                if (listener == null) {
                    // A failed entity creation abandons all remaining attempts.
                    return false;
                }
                // Plain spawns face a random yaw between 0 and 360 rather than the player.
                listener.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, random.m_188501_() * 360.0F, 0.0F);
                if (!level.m_45786_(listener)) {
                    listener.m_146870_();
                    continue;
                }

                listener.getPersistentData().m_128379_(TAG_EVENT_SPAWN, true);
                listener.getPersistentData().m_128362_(TAG_EVENT_OWNER, player.m_20148_());
                listener.getPersistentData().m_128405_(TAG_EVENT_AGE, 0);
                listener.getPersistentData().m_128405_(TAG_EVENT_FAR_TICKS, 0);
                listener.getPersistentData().m_128405_(TAG_EVENT_INVALID_TICKS, 0);
                listener.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.EVENT, null, null);
                if (level.m_7967_(listener)) {
                    return true;
                }
                listener.m_146870_();
            }
        }
        return false;
    }

    private static boolean isValidSpawnPosition(ServerLevel level, ServerPlayer player, BlockPos spawnPos) {
        // Needs a two-block space: a sturdy floor, no collision or fluid at the feet and head,
        // light at most 5, and no sky visible from the head block.
        if (!level.m_6857_().m_61937_(spawnPos)) {
            return false;
        }
        BlockPos floorPos = spawnPos.m_7495_();
        BlockPos headPos = spawnPos.m_7494_();
        if (!level.m_8055_(floorPos).m_60783_(level, floorPos, Direction.UP)) {
            return false;
        }
        if (!level.m_8055_(spawnPos).m_60812_(level, spawnPos).m_83281_()) {
            return false;
        }
        if (!level.m_8055_(headPos).m_60812_(level, headPos).m_83281_()) {
            return false;
        }
        if (!level.m_6425_(spawnPos).m_76178_() || !level.m_6425_(headPos).m_76178_()) {
            return false;
        }
        if (level.m_46803_(spawnPos) > MAX_LOCAL_BRIGHTNESS) {
            return false;
        }
        if (level.m_45527_(headPos)) {
            return false;
        }

        // 只允许在玩家视线被方块挡住的位置刷新，避免直接在玩家眼前出现。
        Vec3 playerEyes = player.m_146892_();
        Vec3 target = Vec3.m_82512_(spawnPos.m_7494_());
        HitResult hit = level.m_45547_(new ClipContext(playerEyes, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Any block on the ray from the player's eyes to the head block's centre is enough, even
        // one far from the spawn.
        return hit.m_6662_() != HitResult.Type.MISS;
    }

    private static int getFirstCooldown(RandomSource random, EncounterMode mode) {
        if (customSpawnIntervalTicks > 0) {
            return customSpawnIntervalTicks;
        }
        return mode == EncounterMode.SURFACE
                ? randomBetween(random, SURFACE_FIRST_ATTEMPT_MIN_TICKS, SURFACE_FIRST_ATTEMPT_EXTRA_TICKS)
                : randomBetween(random, CAVE_FIRST_ATTEMPT_MIN_TICKS, CAVE_FIRST_ATTEMPT_EXTRA_TICKS);
    }

    private static int getSuccessCooldown(RandomSource random, EncounterMode mode) {
        if (customSpawnIntervalTicks > 0) {
            return customSpawnIntervalTicks;
        }
        return mode == EncounterMode.SURFACE
                ? randomBetween(random, SURFACE_SUCCESS_COOLDOWN_MIN_TICKS, SURFACE_SUCCESS_COOLDOWN_EXTRA_TICKS)
                : randomBetween(random, CAVE_SUCCESS_COOLDOWN_MIN_TICKS, CAVE_SUCCESS_COOLDOWN_EXTRA_TICKS);
    }

    private static int getFailedCooldown(RandomSource random, EncounterMode mode) {
        if (customSpawnIntervalTicks > 0) {
            return customSpawnIntervalTicks;
        }
        return mode == EncounterMode.SURFACE
                ? randomBetween(random, SURFACE_FAILED_ATTEMPT_MIN_TICKS, SURFACE_FAILED_ATTEMPT_EXTRA_TICKS)
                : randomBetween(random, CAVE_FAILED_ATTEMPT_MIN_TICKS, CAVE_FAILED_ATTEMPT_EXTRA_TICKS);
    }

    private static int randomBetween(RandomSource random, int minimum, int extra) {
        // Draws from 0 to extra inclusive. An extra of 0 becomes nextInt(1), which always returns
        // 0, so the minimum is returned unchanged.
        return minimum + random.m_188503_(Math.max(1, extra + 1));
    }

    /**
     * Searches every loaded level, because the owner may have left the level where the listener
     * was spawned.
     */
    private static void removeOwnedEventListeners(MinecraftServer server, UUID ownerId) {
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof ListenerEntity listener && isOwnedEventListener(listener, ownerId)) {
                    listener.m_146870_();
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // These fields are static, so they outlive a single server run inside the same JVM and
        // must be reset when the server stops.
        ATTEMPT_COOLDOWNS.clear();
        PLAYER_MODES.clear();
        customSpawnIntervalTicks = 0;
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Cooldown and mode state is removed for any logging-out entity, but listener cleanup
        // needs the server, which comes from the ServerPlayer.
        UUID playerId = event.getEntity().m_20148_();
        ATTEMPT_COOLDOWNS.remove(playerId);
        PLAYER_MODES.remove(playerId);
        if (event.getEntity() instanceof ServerPlayer player) {
            MinecraftServer server = player.m_20194_();
            if (server != null) {
                removeOwnedEventListeners(server, playerId);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }
        // Owned listeners are discarded everywhere, and the state is dropped so that the next
        // check in the new dimension sees a change from NONE and starts a fresh first cooldown.
        removeOwnedEventListeners(server, player.m_20148_());
        ATTEMPT_COOLDOWNS.remove(player.m_20148_());
        PLAYER_MODES.remove(player.m_20148_());
    }
}
