/*
 * Tests the client side of an encounter by ticking server and client together and reading rendered
 * HUD pixels, sounds in the client's played list, posted camera angles and the renderer's
 * animation names. Every test starts with a Listener at the origin and a connected player six
 * blocks away along x, between a stone floor and ceiling. Checks that need an active quick-time
 * event call grabbed() first.
 */
package com.example.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.listener.client.renderer.ListenerRenderer;
import com.example.listener.entity.ListenerEntity;
import com.example.listener.registry.ModEntities;
import com.example.listener.registry.ModSounds;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ClientTest extends ModTest {
    private final Minecraft minecraft = Minecraft.m_91087_();
    private ListenerEntity listener;
    private ServerPlayer player;

    @BeforeEach
    void listenerNearThePlayer() {
        // Floor and ceiling leave air at y 64 to 66, where both entities stand.
        fill(-40, 63, -40, 40, 63, 40, Block.STONE);
        fill(-40, 67, -40, 40, 67, 40, Block.STONE);
        listener = listenerAt(0.5, 64, 0.5);
        player = join(6.5, 64, 0.5);
        minecraft.connect(player);
    }

    /**
     * Ticks both sides until the quick-time event is active, stopping after 40 ticks without
     * failing, so a grab that never comes shows up in the caller's assertions.
     */
    private void grabbed() {
        player.jump();
        for (int i = 0; i < 40 && !listener.isQteActiveFor(player); i++) {
            tickBoth(1);
        }
    }

    /**
     * Each press gets its own tick, since GrabTest shows only one press counts per tick.
     */
    private void pressSpace(int times) {
        for (int i = 0; i < times; i++) {
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(GLFW.GLFW_KEY_SPACE, GLFW.GLFW_PRESS));
            tickBoth(1);
        }
    }

    /**
     * A new canvas per call, so each pixel check sees only this frame.
     */
    private GuiGraphics renderHud() {
        GuiGraphics graphics = new GuiGraphics(427, 240);
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return graphics;
    }

    /**
     * Matches by identity against this exact event object.
     */
    private long played(SoundEvent sound) {
        return minecraft.m_91106_().played.stream().filter(instance -> instance.sound == sound).count();
    }

    /**
     * Yaw starts at 33, so any other yaw afterwards means a handler changed it.
     */
    private ViewportEvent.ComputeCameraAngles camera() {
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(0.5, 33.0F, 10.0F, 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        return angles;
    }

    /**
     * Pixel (181, 147) is transparent before the grab and the 0xFF252525 button while held; pixel
     * (185, 167) turns 0xFFF0F0F0 after five presses; setting f_92062_ then hides the button.
     */
    @Test
    void theHudShowsTheSpaceButtonAndSpaceSendsThePress() {
        assertEquals(0, renderHud().getImage().getRGB(181, 147));
        grabbed();
        assertEquals(0xFF252525, renderHud().getImage().getRGB(181, 147));
        assertNotEquals(0xFFF0F0F0, renderHud().getImage().getRGB(185, 167));
        pressSpace(5);
        assertEquals(5, listener.getQtePresses());
        assertEquals(0xFFF0F0F0, renderHud().getImage().getRGB(185, 167));
        minecraft.f_91066_.f_92062_ = true;
        assertNotEquals(0xFF252525, renderHud().getImage().getRGB(181, 147));
    }

    /**
     * While held, the interaction event is cancelled without a hand swing, and movement values
     * written into f_108618_ are reset to 0 and false by the next tick.
     */
    @Test
    void attacksAreBlockedAndMovementFrozenWhileHeld() {
        InputEvent.InteractionKeyMappingTriggered free = new InputEvent.InteractionKeyMappingTriggered(true);
        MinecraftForge.EVENT_BUS.post(free);
        assertFalse(free.isCanceled());
        grabbed();
        InputEvent.InteractionKeyMappingTriggered held = new InputEvent.InteractionKeyMappingTriggered(true);
        MinecraftForge.EVENT_BUS.post(held);
        assertTrue(held.isCanceled());
        assertFalse(held.shouldSwingHand());
        minecraft.f_91074_.f_108618_.f_108567_ = 1.0F;
        minecraft.f_91074_.f_108618_.f_108572_ = true;
        tickBoth(1);
        assertEquals(0.0F, minecraft.f_91074_.f_108618_.f_108567_);
        assertFalse(minecraft.f_91074_.f_108618_.f_108572_);
    }

    /**
     * After ten grabbed ticks the bite has sounded once, the yaw has moved off 33 and the top-left
     * pixel's alpha byte exceeds 0x80; ten presses later the escape plays once and the bite is not
     * repeated.
     */
    @Test
    void biteAndEscapeShakeFlashAndSoundOnce() {
        grabbed();
        tickBoth(10);
        assertEquals(1, played(ModSounds.LISTENER_BITE.get()));
        assertNotEquals(33.0F, camera().getYaw());
        assertTrue(renderHud().getImage().getRGB(0, 0) >>> 24 > 0x80);
        pressSpace(10);
        tickBoth(5);
        assertEquals(1, played(ModSounds.GRAB_ESCAPE.get()));
        assertEquals(1, played(ModSounds.LISTENER_BITE.get()));
    }

    /**
     * Cancelling attacks on the player keeps the execution harmless; after 80 unanswered ticks the
     * yaw is locked to the listener's m_146908_() plus 180, wrapped by Mth.m_14177_, with pitch 0.
     */
    @Test
    void theExecutionWarnsLocksTheCameraAndHitsOnce() {
        MinecraftForge.EVENT_BUS.addListener((LivingAttackEvent event) -> event.setCanceled(event.getEntity() == player));
        grabbed();
        tickBoth(80);
        assertTrue(listener.isExecuting());
        assertEquals(1, played(ModSounds.EXECUTE_WARNING.get()));
        ViewportEvent.ComputeCameraAngles angles = camera();
        assertEquals(Mth.m_14177_(listener.m_146908_() + 180.0F), angles.getYaw());
        assertEquals(0.0F, angles.getPitch());
        tickBoth(30);
        assertEquals(1, played(ModSounds.GRAB_EXECUTE.get()));
        assertEquals(1, played(ModSounds.EXECUTE_WARNING.get()));
    }

    /**
     * A creative jump starts a chase without a grab; the music starts within two ticks, stays
     * active while the chase lasts and stops once it ends, without restarting.
     */
    @Test
    void chaseMusicPlaysWhileAListenerChasesNearby() {
        player.creative = true;
        player.jump();
        tickBoth(2);
        assertEquals(1, played(ModSounds.LISTENER_CHASE_MUSIC.get()));
        assertTrue(minecraft.m_91106_().m_120403_(minecraft.m_91106_().played.get(0)));
        tickBoth(40);
        assertFalse(listener.isChasing());
        assertFalse(minecraft.m_91106_().m_120403_(minecraft.m_91106_().played.get(0)));
        assertEquals(1, played(ModSounds.LISTENER_CHASE_MUSIC.get()));
    }

    /**
     * Only the client ticks, up to 60000 times, until 20 sounds are recorded with the player below
     * the floor at y 40.
     */
    @Test
    void mineAmbienceNeverRepeatsASoundTwiceInARow() {
        player.setPos(6.5, 40, 0.5);
        level.setBlock(new BlockPos(6, 60, 0), Block.STONE);
        List<SoundEvent> sounds = minecraft.f_91073_.playedSounds;
        for (int i = 0; i < 60000 && sounds.size() < 20; i++) {
            minecraft.tick();
        }
        assertEquals(20, sounds.size());
        for (int i = 1; i < sounds.size(); i++) {
            assertNotEquals(sounds.get(i - 1), sounds.get(i));
        }
    }

    /**
     * Expected order: idle_right, stalking after mining nearby, a listen_ variant 20 ticks on,
     * chase after a jump, grab_start, grab_bite_loop six ticks later, grab_escape after ten
     * presses; startPeekEvent(true, 100) gives peek_event_left.
     */
    @Test
    void theAnimationFollowsTheListenerState() throws Exception {
        ListenerRenderer renderer = (ListenerRenderer) EntityRenderers.create(ModEntities.LISTENER.get());
        assertEquals(List.of("animation.listener.idle_right"), renderer.render(listener));
        player.startMining(new BlockPos(6, 64, 4));
        tickBoth(1);
        assertEquals(List.of("animation.listener.stalking"), renderer.render(listener));
        tickBoth(20);
        assertTrue(renderer.render(listener).get(0).startsWith("animation.listener.listen_"));
        player.setPos(0.5, 64, 6.5);
        player.jump();
        tickBoth(1);
        assertEquals(List.of("animation.listener.chase"), renderer.render(listener));
        for (int i = 0; i < 20 && !listener.isGrabbing(); i++) {
            tickBoth(1);
        }
        assertEquals(List.of("animation.listener.grab_start"), renderer.render(listener));
        tickBoth(6);
        assertEquals(List.of("animation.listener.grab_bite_loop"), renderer.render(listener));
        pressSpace(10);
        assertEquals(List.of("animation.listener.grab_escape"), renderer.render(listener));
        ListenerEntity peeking = listenerAt(-10.5, 64, 0.5);
        peeking.startPeekEvent(true, 100);
        assertEquals(List.of("animation.listener.peek_event_left"), renderer.render(peeking));
    }
}
