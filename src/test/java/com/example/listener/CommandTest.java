/*
 * Runs listener commands on a fresh server and compares the reply each one sends. The tests cover
 * spawnrate setting, status and reset, its bounds of 1 to 3600, refusal for players without
 * access, spawnnow needing a player, peeknow without cover, and the interval resetting when the
 * server stops.
 */
package com.example.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;

class CommandTest extends ModTest {
    @Test
    void spawnrateSetsReportsAndResetsTheInterval() {
        ServerPlayer op = join(0, 64, 0);
        assertEquals("Listener spawn rate set to one attempt every 30 seconds.", run(op, "listener spawnrate 30"));
        assertEquals("Listener spawn rate: one attempt every 30 seconds.", run(op, "listener spawnrate status"));
        assertEquals("Listener spawn rate reset to normal.", run(op, "listener spawnrate normal"));
        assertEquals("Listener spawn rate: normal.", run(op, "listener spawnrate status"));
    }

    @Test
    void badValuesAndNonOperatorsAreRefused() {
        ServerPlayer op = join(0, 64, 0);
        assertEquals("Integer must not be more than 3600, found 3601", run(op, "listener spawnrate 3601"));
        assertEquals("Integer must not be less than 1, found 0", run(op, "listener spawnrate 0"));
        assertEquals("Listener spawn rate: normal.", run(op, "listener spawnrate status"));
        // Joined with false, unlike ModTest.join's true, this player is told the command is
        // unknown.
        assertEquals("Unknown command", run(server.join(0, 64, 0, false), "listener spawnrate status"));
    }

    @Test
    void spawnnowNeedsAPlayer() {
        CommandSourceStack console = server.createCommandSourceStack();
        // Without a player the command returns 0, and the error goes to the server's own messages.
        assertEquals(0, server.runCommand("listener spawnnow", console));
        assertEquals("A player is required to run this command here", server.messages.get(0));
        assertEquals("A Listener encounter will be attempted now.", run(join(0, 64, 0), "listener spawnnow"));
    }

    @Test
    void peeknowWithoutCoverFails() {
        // A bare floor with nothing to hide a peeking Listener.
        fill(-40, 63, -40, 40, 63, 40, Block.STONE);
        ServerPlayer op = join(0.5, 64, 0.5);
        assertEquals(0, server.runCommand("listener peeknow", op.createCommandSourceStack()));
        assertEquals("No hiding spot found for a Listener to peek from.", op.messages.get(0));
    }

    @Test
    void stoppingTheServerClearsTheCustomInterval() {
        ServerPlayer op = join(0, 64, 0);
        run(op, "listener spawnrate 30");
        // Status on the same player after the stop must read normal again.
        server.stop();
        assertEquals("Listener spawn rate: normal.", run(op, "listener spawnrate status"));
    }
}
