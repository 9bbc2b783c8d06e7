/*
 * Checks where and when spawning places a Listener. In deep dark caves it appears hidden at a
 * distance after a cooldown; on the surface or among pillars it peeks from behind cover. It is
 * removed when its owner leaves, changes dimension or goes far, or when it grows old. Helpers
 * build terrain before joining the player.
 */
package com.example.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.listener.entity.ListenerEntity;
import com.example.listener.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class EncounterTest extends ModTest {
    // A dark cave around the player, who stands inside a ring of stone that hides the cave beyond.
    private ServerPlayer playerInHidingCave(int y) {
        // The ring's outer layer at -4 to 4 stays stone after the inner 7 by 7 is cleared, so the
        // player stands in a walled room three blocks high.
        darkCave(y, 50);
        fill(-4, y, -4, 4, y + 2, 4, Block.STONE);
        fill(-3, y, -3, 3, y + 2, 3, Block.AIR);
        ServerPlayer player = join(0.5, y, 0.5);
        run(player, "listener spawnrate 1");
        return player;
    }

    /**
     * Checks before each tick, so a Listener already present returns at once; returns null after
     * maxTicks ticks without one.
     */
    private ListenerEntity tickUntilSpawn(int maxTicks) {
        for (int i = 0; i < maxTicks && listeners().isEmpty(); i++) {
            tick(1);
        }
        return listeners().isEmpty() ? null : listeners().get(0);
    }

    // Pillars on a grid in a dark cave, two or three blocks high.
    private ServerPlayer playerAmongPillars(int height) {
        darkCave(20, 40);
        // Pillars every four blocks skip the nine at -4, 0 and 4 on both axes; height 3 reaches y
        // 22, just under the roof at 23.
        for (int x = -28; x <= 28; x += 4) {
            for (int z = -28; z <= 28; z += 4) {
                if (Math.abs(x) > 6 || Math.abs(z) > 6) {
                    fill(x, 20, z, x, 19 + height, z, Block.STONE);
                }
            }
        }
        return join(0.5, 20, 0.5);
    }

    private ServerPlayer playerNearTree(BlockState aboveHead) {
        fill(-40, 63, -40, 40, 63, 40, Block.STONE);
        fill(10, 64, 0, 10, 67, 0, Block.OAK_LOG);
        fill(9, 68, -1, 11, 68, 1, Block.OAK_LEAVES);
        // Set at y 67 straight above the player; its state decides whether a surface peek is
        // allowed.
        level.setBlock(new BlockPos(0, 67, 0), aboveHead);
        return join(0.5, 64, 0.5);
    }

    @Test
    void aDarkCaveGetsAHiddenListenerAfterTheFirstCooldownAndNoSecondOne() {
        ServerPlayer player = playerInHidingCave(20);
        // 39 ticks are not enough for the first attempt. The spawn must then come within 400
        // ticks, at a computed distance of 28 to 43 from the player's join point, and no second
        // one follows in another 400.
        tick(39);
        assertTrue(listeners().isEmpty());
        ListenerEntity listener = tickUntilSpawn(400);
        double distance = Math.sqrt(Math.pow(listener.m_20185_() - 0.5, 2) + Math.pow(listener.m_20189_() - 0.5, 2));
        assertTrue(distance >= 28 && distance <= 43, "distance " + distance);
        assertTrue(level.m_46803_(listener.m_20183_()) <= 5);
        assertFalse(listener.m_142582_(player));
        assertFalse(listener.isPeeking());
        tick(400);
        assertEquals(1, listeners().size());
    }

    @Test
    void caveModeNeedsDepthAndDarkness() {
        // Spawning needs y 52 or lower and light 9 or lower; y -56 also gets none.
        assertTrue(caveSpawns(52, 9));
        assertFalse(caveSpawns(53, 0));
        assertFalse(caveSpawns(52, 10));
        assertFalse(caveSpawns(-56, 0));
    }

    private boolean caveSpawns(int y, int light) {
        // Each call swaps in a new server so spawns from earlier calls do not count; ModTest stops
        // the last one after the test.
        server.stop();
        server = new MinecraftServer();
        level = server.overworld();
        ServerPlayer player = playerInHidingCave(y);
        level.setBlockLight(player.m_20183_(), light);
        return tickUntilSpawn(300) != null;
    }

    @Test
    void theSurfaceGetsAListenerPeekingFromBehindATreeTrunk() {
        ServerPlayer player = playerNearTree(Block.AIR);
        run(player, "listener spawnrate 1");
        ListenerEntity listener = tickUntilSpawn(2000);
        assertTrue(listener.isPeeking());
        // The trunk is at x 10, so x 11 is its far side from the player at 0.5.
        assertEquals(new BlockPos(11, 64, 0), listener.m_20183_());
        assertEquals(90.0F, listener.m_146908_(), 0.01F);
    }

    @Test
    void aSurfacePeekNeedsAnOpenOrLeafySkyPath() {
        ServerPlayer player = playerNearTree(Block.STONE);
        assertEquals("No hiding spot found for a Listener to peek from.", run(player, "listener peeknow"));
        level.setBlock(new BlockPos(0, 67, 0), Block.OAK_LEAVES);
        assertEquals("A Listener is peeking at you.", run(player, "listener peeknow"));
    }

    @Test
    void aCavePeekHidesTheBodyBehindAThreeHighColumn() {
        ServerPlayer player = playerAmongPillars(2);
        assertEquals("No hiding spot found for a Listener to peek from.", run(player, "listener peeknow"));
        player = playerAmongPillars(3);
        assertEquals("A Listener is peeking at you.", run(player, "listener peeknow"));
        ListenerEntity listener = listeners().get(0);
        assertTrue(listener.isPeeking());
        assertFalse(listener.m_142582_(player));
    }

    @Test
    void aPeekFacesItsOwnerLastsAndSurvivesSaveAndLoad() {
        ServerPlayer player = playerNearTree(Block.AIR);
        run(player, "listener peeknow");
        ListenerEntity listener = listeners().get(0);
        boolean peekLeft = listener.isPeekLeft();
        player.setPos(0.5, 64, 8.5);
        tick(70);
        // The expected yaw is atan2(8, -11), about 143.97 degrees, minus 90, so about 53.97.
        assertEquals(Math.toDegrees(Math.atan2(8, -11)) - 90, listener.m_146908_(), 0.01);

        CompoundTag saved = listener.saveWithoutId(new CompoundTag());
        listener.m_146870_();
        ListenerEntity loaded = ModEntities.LISTENER.get().m_20615_(level);
        loaded.load(saved);
        level.m_7967_(loaded);
        assertTrue(loaded.isPeeking());
        assertEquals(peekLeft, loaded.isPeekLeft());
        // The loaded copy keeps peeking for 139 ticks and is gone on the 140th.
        tick(139);
        assertTrue(loaded.isPeeking());
        tick(1);
        assertTrue(loaded.isRemoved());
    }

    @Test
    void anEventListenerGoesWhenItsOwnerLeavesOrChangesDimension() {
        ServerPlayer player = playerInHidingCave(20);
        ListenerEntity listener = tickUntilSpawn(400);
        server.changeDimension(player, Level.NETHER);
        assertTrue(listener.isRemoved());

        server.changeDimension(player, Level.f_46428_);
        listener = tickUntilSpawn(400);
        server.leave(player);
        assertTrue(listener.isRemoved());
    }

    @Test
    void anEventListenerGoesWhenItsOwnerIsFarOrItIsTooOld() {
        ServerPlayer player = playerInHidingCave(20);
        // Floor and roof continue as a five-wide strip out to x 200, where the player is later
        // moved.
        fill(50, 19, -2, 200, 19, 2, Block.STONE);
        fill(50, 23, -2, 200, 23, 2, Block.STONE);
        ListenerEntity listener = tickUntilSpawn(400);
        // Alive after 1180 ticks but removed within the next 20; the distance check then allows 80
        // ticks but not 100.
        tick(1180);
        assertFalse(listener.isRemoved());
        tick(20);
        assertTrue(listener.isRemoved());

        listener = tickUntilSpawn(400);
        player.setPos(180.5, 20, 0.5);
        tick(80);
        assertFalse(listener.isRemoved());
        tick(20);
        assertTrue(listener.isRemoved());
    }
}
