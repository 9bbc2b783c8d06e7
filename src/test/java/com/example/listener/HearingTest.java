/*
 * Tests how a Listener at the origin reacts to the noises of a player ten blocks away along x on a
 * stone floor. walk() moves the player 0.2 blocks along x per tick. heard() is true whenever
 * m_26571_() on m_21573_() is false.
 */
package com.example.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.listener.entity.ListenerEntity;
import com.example.listener.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HearingTest extends ModTest {
    private ListenerEntity listener;
    private ServerPlayer player;

    @BeforeEach
    void floorWithListenerAndPlayer() {
        fill(-40, 63, -40, 40, 63, 40, Block.STONE);
        listener = listenerAt(0.5, 64, 0.5);
        player = join(10.5, 64, 0.5);
    }

    private void walk(int ticks) {
        for (int i = 0; i < ticks; i++) {
            player.setPos(player.m_20185_() + 0.2, player.m_20186_(), player.m_20189_());
            tick(1);
        }
    }

    private boolean heard() {
        return !listener.m_21573_().m_26571_();
    }

    @Test
    void walkingRaisesSuspicionUntilTheThirdHearStartsAChase() {
        // Twelve ticks of walking are heard without a chase; twenty more turn it into one.
        walk(12);
        assertTrue(heard());
        assertFalse(listener.isChasing());
        walk(20);
        assertTrue(listener.isChasing());
    }

    @Test
    void sprintingStartsAChaseAtOnceAndCrouchingIsSilentUnlessUsingAnItem() {
        // With m_20260_(true), 30 ticks of walking go unheard, yet using an item makes two ticks
        // heard without a chase.
        player.m_20260_(true);
        walk(30);
        assertFalse(heard());
        player.setPos(4.5, 64, 0.5);
        player.startUsingItem();
        walk(2);
        assertTrue(heard());
        assertFalse(listener.isChasing());

        player.m_20260_(false);
        player.m_5810_();
        player.m_6858_(true);
        walk(2);
        assertTrue(listener.isChasing());
    }

    @Test
    void theListenerWalksToTheSoundThenListens() {
        // After 0.8 blocks of walking, the listener is searching within 40 ticks, closer than 2.25
        // blocks (compared as squared distance 5.0625); it stops within 46 more.
        walk(4);
        tick(40);
        assertTrue(listener.isSearching());
        assertTrue(listener.m_20280_(player) < 2.25 * 2.25);
        tick(46);
        assertFalse(listener.isSearching());
    }

    @Test
    void aChaseAndASoundItCannotReachTimeOut() {
        // Breaking a block at y 72 starts a chase at once; the chase lasts 99 ticks but not 101,
        // and searching resumes within 100 more.
        BlockPos high = new BlockPos(0, 72, 6);
        player.setPos(0.5, 73, 6.5);
        player.breakBlock(high);
        assertTrue(listener.isChasing());
        tick(99);
        assertTrue(listener.isChasing());
        tick(2);
        assertFalse(listener.isChasing());
        assertFalse(listener.isSearching());
        tick(100);
        assertTrue(listener.isSearching());
    }

    @Test
    void playerNoisesReachListenersWithinTheirRanges() {
        // Mining at x 13 goes unheard and at x 11 is heard; later cases replace the listener so
        // earlier noise does not carry over.
        player.startMining(new BlockPos(13, 64, 0));
        assertFalse(heard());
        player.startMining(new BlockPos(11, 64, 0));
        assertTrue(heard());
        assertFalse(listener.isChasing());

        assertTrue(player.breakBlock(new BlockPos(23, 63, 0)));
        assertTrue(listener.isChasing());

        listener.m_146870_();
        listener = listenerAt(0.5, 64, 0.5);
        player.placeBlock(new BlockPos(15, 64, 0), Block.STONE);
        assertTrue(heard());
        assertFalse(listener.isChasing());

        listener.m_146870_();
        listener = listenerAt(0.5, 64, 0.5);
        player.setPos(15.5, 64, 0.5);
        // A landing value of 1.0 stays silent, while 2.5 starts a chase.
        player.land(1.0F);
        assertFalse(heard());
        player.land(2.5F);
        assertTrue(listener.isChasing());

        listener.m_146870_();
        listener = listenerAt(0.5, 64, 0.5);
        player.jump();
        assertTrue(listener.isChasing());
    }

    @Test
    void theIdleListenerGruntsOrRoarsAndScreechesOnceWhenAChaseStarts() {
        // At 30.5 blocks the idle listener grunts or roars within 41 ticks; after clearing, a jump
        // at 10.5 must give exactly one screech in 20 ticks.
        player.setPos(30.5, 64, 0.5);
        tick(41);
        assertTrue(level.playedSounds.contains(ModSounds.LISTENER_GRUNT.get())
                || level.playedSounds.contains(ModSounds.LISTENER_ROAR.get()));
        level.playedSounds.clear();
        player.setPos(10.5, 64, 0.5);
        player.jump();
        tick(20);
        assertEquals(1, level.playedSounds.stream().filter(sound -> sound == ModSounds.LISTENER_CHASE_SCREECH.get()).count());
    }
}
