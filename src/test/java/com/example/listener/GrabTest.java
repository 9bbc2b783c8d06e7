/*
 * Tests the grab and its quick-time event on the server. A Listener sits at the origin and a
 * connected player six blocks away along x jumps during setup, so each test begins with a chase.
 * Presses travel through the channel as QtePressPacket carrying the listener's m_19879_().
 */
package com.example.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.listener.entity.ListenerEntity;
import com.example.listener.network.ModNetwork;
import com.example.listener.network.QtePressPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GrabTest extends ModTest {
    private ListenerEntity listener;
    private ServerPlayer player;

    @BeforeEach
    void chase() {
        fill(-40, 63, -40, 40, 63, 40, Block.STONE);
        listener = listenerAt(0.5, 64, 0.5);
        player = join(6.5, 64, 0.5);
        Minecraft.m_91087_().connect(player);
        player.jump();
    }

    /**
     * One packet and one tick per press.
     */
    private void press(int times) {
        for (int i = 0; i < times; i++) {
            ModNetwork.CHANNEL.sendToServer(new QtePressPacket(listener.m_19879_()));
            tick(1);
        }
    }

    @Test
    void aChasingListenerGrabsBitesWithoutKillingAndTenPressesFreeThePlayer() {
        // Health set to 3 ends at 1 after 50 held ticks, so bites stop short of killing. After the
        // escape the stun lasts under 45 ticks. A jump 3 blocks off soon after draws no grab, but
        // 50 ticks later a jump 5 blocks off is grabbed again.
        tick(20);
        assertTrue(listener.isHoldingPlayer(player));
        assertTrue(listener.isGrabbing());
        player.setHealth(3.0F);
        tick(50);
        assertTrue(listener.isQteActiveFor(player));
        assertEquals(1.0F, player.m_21223_());

        press(10);
        assertFalse(listener.isGrabbing());
        assertTrue(listener.isStunned());
        assertFalse(listener.isHoldingPlayer(player));
        tick(45);
        assertFalse(listener.isStunned());

        player.setPos(listener.m_20185_() + 3, 64, listener.m_20189_());
        player.jump();
        tick(10);
        assertFalse(listener.isGrabbing());
        tick(50);
        player.setPos(listener.m_20185_() + 5, 64, listener.m_20189_());
        player.jump();
        tick(20);
        assertTrue(listener.isHoldingPlayer(player));
    }

    @Test
    void aPlayerWhoJumpsRightBesideTheListenerIsGrabbed() {
        player.setPos(1.7, 64, 0.5);
        player.jump();
        tick(2);
        assertTrue(listener.isHoldingPlayer(player));
    }

    @Test
    void onlyOnePressCountsEachTick() {
        tick(20);
        // This packet and the next one arrive in the same tick, yet only one press is counted.
        ModNetwork.CHANNEL.sendToServer(new QtePressPacket(listener.m_19879_()));
        press(1);
        assertEquals(1, listener.getQtePresses());
    }

    @Test
    void aMissedQteEndsInTheExecution() {
        // 100 ticks without presses start the execution with the player still alive; 30 ticks more
        // kill them and end the grab.
        tick(100);
        assertTrue(listener.isExecuting());
        assertTrue(player.m_6084_());
        tick(30);
        assertFalse(player.m_6084_());
        assertFalse(listener.isGrabbing());
    }

    @Test
    void creativeAndSpectatorPlayersAreNeverGrabbed() {
        player.creative = true;
        tick(40);
        assertFalse(listener.isGrabbing());
        player.creative = false;
        player.spectator = true;
        player.jump();
        tick(40);
        assertFalse(listener.isGrabbing());
    }

    @Test
    void aHeldPlayerIsHurtOnlyByTheHolderAndTheHolderNotAtAll() {
        tick(20);
        // While held, a source with no entities deals nothing, and a source from
        // m_269333_(listener) takes 2 health off 20. The listener takes no damage from the player
        // and stays at 60.
        assertFalse(player.m_6469_(new DamageSource(null, null), 5.0F));
        assertEquals(20.0F, player.m_21223_());
        assertTrue(player.m_6469_(level.damageSources().m_269333_(listener), 2.0F));
        assertEquals(18.0F, player.m_21223_());
        assertFalse(listener.m_6469_(new DamageSource(player, player), 10.0F));
        assertEquals(60.0F, listener.m_21223_());
    }
}
