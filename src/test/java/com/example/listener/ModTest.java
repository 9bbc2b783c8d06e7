/*
 * Holds the server and level each test works on. Subclasses may replace both mid-test, as
 * caveSpawns does, and stopServer stops whichever server is current. The helpers edit blocks, join
 * players, add and find Listeners, advance time and run commands.
 */
package com.example.listener;

import com.example.listener.entity.ListenerEntity;
import com.example.listener.registry.ModEntities;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

// Loads the mod on the client side, as the integrated game does, and starts a fresh server for each test.
abstract class ModTest {
    protected MinecraftServer server;
    protected ServerLevel level;

    @BeforeEach
    void startServer() throws Exception {
        ModLoader.load(Dist.CLIENT);
        server = new MinecraftServer();
        level = server.overworld();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /**
     * Both bounds are inclusive, and each lower bound must not exceed its upper, else nothing is
     * set; fill(-4, 20, -4, 4, 22, 4) sets 9 by 3 by 9 = 243 blocks.
     */
    protected void fill(int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    level.setBlock(new BlockPos(x, y, z), state);
                }
            }
        }
    }

    // A dark cave: a stone floor under y and a roof three blocks above it.
    protected void darkCave(int y, int radius) {
        fill(-radius, y - 1, -radius, radius, y - 1, radius, Block.STONE);
        fill(-radius, y + 3, -radius, radius, y + 3, radius, Block.STONE);
    }

    protected ServerPlayer join(double x, double y, double z) {
        // Passes true; CommandTest joins with false for a player to whom the listener command is
        // unknown.
        return server.join(x, y, z, true);
    }

    protected ListenerEntity listenerAt(double x, double y, double z) {
        ListenerEntity listener = ModEntities.LISTENER.get().m_20615_(level);
        listener.m_7678_(x, y, z, 0.0F, 0.0F);
        level.m_7967_(listener);
        return listener;
    }

    protected List<ListenerEntity> listeners() {
        // Listeners outside x and z from -500 to 500 or y from -64 to 320 are not counted.
        return level.m_45976_(ListenerEntity.class, new AABB(-500, -64, -500, 500, 320, 500));
    }

    protected void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    // Ticks the server and the integrated client together.
    protected void tickBoth(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            Minecraft.m_91087_().tick();
        }
    }

    protected String run(ServerPlayer player, String command) {
        // The count runCommand returns is ignored. The reply is the player's last message, so a
        // command that sends none returns an older one, and an empty list throws.
        server.runCommand(command, player.createCommandSourceStack());
        return player.messages.get(player.messages.size() - 1);
    }
}
