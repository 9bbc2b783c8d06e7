/*
 * Drives the client side of the grab and quick-time event. Each end-of-tick it counts down timers,
 * turns server-synced effect counters into sounds, camera shake and a red flash, and freezes the
 * held player's input and view. The camera and GUI handlers read the same static state to shake or
 * lock the view and to draw the flash and the SPACE prompt. Space presses during an active QTE go
 * to the server as a QtePressPacket carrying the listener's entity id. The tick, camera and GUI
 * handlers first call updatePlayerLifecycle, which wipes all effect state when the world or player
 * is gone, the player is dead, or the LocalPlayer object changes.
 */
package com.example.listener.client;

import com.example.listener.ListenerMod;
import com.example.listener.entity.ListenerEntity;
import com.example.listener.network.ModNetwork;
import com.example.listener.network.QtePressPacket;
import com.example.listener.registry.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = ListenerMod.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ListenerQteClientEvents {
    /**
     * Size of the on-screen SPACE key in GUI pixels; the progress and timer bars under it are
     * inset 4 pixels on each side, so they are 64 pixels wide.
     */
    private static final int BUTTON_WIDTH = 72;
    private static final int BUTTON_HEIGHT = 24;
    /**
     * Last effect sequence seen per listener entity id; a change in a listener's sequence is what
     * triggers a local effect. Entries are kept only for listeners found in the latest 24-block
     * scan.
     */
    private static final Map<Integer, Integer> LAST_EFFECT_SEQUENCE = new HashMap<>();

    /**
     * Ticks left of the pressed look on the SPACE button: set to 4 per accepted press and counted
     * down in onClientTick.
     */
    private static int pressAnimationTicks;
    /**
     * Shake and flash each keep ticks left and the length they started with, and shake also keeps
     * its peak strength; renderers scale by ticksLeft / duration, so the effect fades linearly to
     * nothing.
     */
    private static int cameraShakeTicks;
    private static int cameraShakeDuration;
    private static float cameraShakeStrength;
    private static int redFlashTicks;
    private static int redFlashDuration;
    /**
     * Compared by identity, so a new LocalPlayer object clears all effect state.
     */
    private static LocalPlayer trackedPlayer;

    private ListenerQteClientEvents() {
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // Only the initial key-down of space counts; repeat and release actions are ignored, so
        // holding the key sends one press.
        if (event.getKey() != GLFW.GLFW_KEY_SPACE || event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ListenerEntity listener = findListenerHoldingLocalPlayer(minecraft);
        if (listener == null || !listener.isQteActiveFor(minecraft.f_91074_)) {
            return;
        }

        // Feedback is local and immediate; whether the press counts is decided by the server,
        // which receives only the listener's entity id.
        pressAnimationTicks = 4;
        playUiSound(ModSounds.QTE_PRESS.get(), 1.0F, 0.75F);
        ModNetwork.CHANNEL.sendToServer(new QtePressPacket(listener.m_19879_()));
    }

    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        // While a listener holds this player, attack triggers are cancelled with no arm swing;
        // other interactions pass through.
        if (!event.isAttack()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (findListenerHoldingLocalPlayer(minecraft) == null) {
            return;
        }

        event.setSwingHand(false);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (!updatePlayerLifecycle(minecraft)) {
            return;
        }

        if (pressAnimationTicks > 0) {
            pressAnimationTicks--;
        }
        // When a countdown reaches zero its duration and strength are cleared too, because the
        // start methods merge with Math.max: a stale flash duration of 18 from an execute hit
        // would otherwise make a later 10-tick bite flash start at only 10/18 opacity.
        if (cameraShakeTicks > 0) {
            cameraShakeTicks--;
            if (cameraShakeTicks <= 0) {
                cameraShakeDuration = 0;
                cameraShakeStrength = 0.0F;
            }
        }
        if (redFlashTicks > 0) {
            redFlashTicks--;
            if (redFlashTicks <= 0) {
                redFlashDuration = 0;
            }
        }

        // Effects are processed before the hold check, so an effect synced as the grab ends still
        // plays.
        processSyncedEffects(minecraft);

        ListenerEntity listener = findListenerHoldingLocalPlayer(minecraft);
        if (listener == null) {
            pressAnimationTicks = 0;
            return;
        }

        // These writes repeat at the end of every tick while the player is held and stop on the
        // first tick findListenerHoldingLocalPlayer returns null; nothing here restores earlier
        // values.
        player.f_108618_.f_108566_ = 0.0F;
        player.f_108618_.f_108567_ = 0.0F;
        player.f_108618_.f_108572_ = false;
        player.f_108618_.f_108573_ = false;
        player.m_6858_(false);

        // During an execution the player's rotation is also pinned each tick, matching the angles
        // onCameraAngles forces on the rendered camera.
        if (listener.isExecuting()) {
            lockCameraToListener(player, listener);
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!updatePlayerLifecycle(minecraft)) {
            return;
        }

        ListenerEntity listener = findListenerHoldingLocalPlayer(minecraft);
        if (listener != null && listener.isExecuting()) {
            // Reverse of the listener's yaw, the same value lockCameraToListener writes; returning
            // here means no shake is added while locked.
            float lockedYaw = Mth.m_14177_(listener.m_146908_() + 180.0F);
            event.setYaw(lockedYaw);
            event.setPitch(0.0F);
            event.setRoll(0.0F);
            return;
        }

        // Shake needs a live countdown and a nonzero duration, which keeps the division below away
        // from zero.
        if (cameraShakeTicks <= 0 || cameraShakeDuration <= 0 || minecraft.f_91074_ == null) {
            return;
        }

        // Amplitude fades linearly: 4 of 8 ticks left at strength 3.8 gives at most 1.9 degrees of
        // yaw, 1.425 of pitch and 0.855 of roll.
        float remaining = (float) cameraShakeTicks / (float) cameraShakeDuration;
        float strength = cameraShakeStrength * remaining;
        // Adding the partial tick makes the wobble move smoothly between ticks; the three
        // different frequencies keep yaw, pitch and roll out of step.
        double time = (minecraft.f_91074_.f_19797_ + event.getPartialTick()) * 2.8;
        event.setYaw(event.getYaw() + (float) Math.sin(time * 1.7) * strength);
        event.setPitch(event.getPitch() + (float) Math.cos(time * 2.3) * strength * 0.75F);
        event.setRoll(event.getRoll() + (float) Math.sin(time * 2.9) * strength * 0.45F);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        GuiGraphics graphics = event.getGuiGraphics();

        if (!updatePlayerLifecycle(minecraft)) {
            return;
        }

        // The flash is drawn whether or not the player is still held.
        renderDamageFlash(minecraft, graphics);

        ListenerEntity listener = findListenerHoldingLocalPlayer(minecraft);
        if (listener == null || minecraft.f_91074_ == null || !listener.isQteActiveFor(minecraft.f_91074_)
                || minecraft.f_91066_.f_92062_) {
            return;
        }

        renderSpaceButton(minecraft, graphics, listener);
    }

    /**
     * A listener's first sighting records its sequence and fires the effect only if the sequence
     * is above zero and aimed at this player; after that the effect fires only when the sequence
     * changes and the effect's player id matches. Example: recorded 3, now 4 and aimed at someone
     * else, the map moves to 4 and nothing plays.
     */
    private static void processSyncedEffects(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return;
        }

        Set<Integer> nearbyIds = new HashSet<>();
        for (ListenerEntity listener : minecraft.f_91073_.m_45976_(ListenerEntity.class, player.m_20191_().m_82400_(24.0))) {
            int listenerId = listener.m_19879_();
            int sequence = listener.getClientEffectSequence();
            nearbyIds.add(listenerId);

            Integer previousSequence = LAST_EFFECT_SEQUENCE.get(listenerId);
            if (previousSequence == null) {
                LAST_EFFECT_SEQUENCE.put(listenerId, sequence);
                if (sequence > 0 && listener.getClientEffectPlayerId() == player.m_19879_()) {
                    handleClientEffect(listener.getClientEffectType());
                }
                continue;
            }

            if (previousSequence == sequence) {
                continue;
            }

            LAST_EFFECT_SEQUENCE.put(listenerId, sequence);
            if (listener.getClientEffectPlayerId() != player.m_19879_()) {
                continue;
            }

            handleClientEffect(listener.getClientEffectType());
        }

        // Drops listeners outside the scan, so one that returns counts as a first sighting again.
        LAST_EFFECT_SEQUENCE.keySet().retainAll(nearbyIds);
    }

    /**
     * A bite both shakes and flashes, an escape only shakes, an execute warning only sounds, an
     * execute hit flashes, and any other type does nothing.
     */
    private static void handleClientEffect(int effectType) {
        if (effectType == ListenerEntity.CLIENT_EFFECT_BITE) {
            startCameraShake(8, 3.8F);
            startRedFlash(10);
            playUiSound(ModSounds.LISTENER_BITE.get(), 1.0F, 1.65F);
        } else if (effectType == ListenerEntity.CLIENT_EFFECT_ESCAPE) {
            startCameraShake(7, 2.6F);
            playUiSound(ModSounds.GRAB_ESCAPE.get(), 1.0F, 1.0F);
        } else if (effectType == ListenerEntity.CLIENT_EFFECT_EXECUTE_WARNING) {
            playUiSound(ModSounds.EXECUTE_WARNING.get(), 1.0F, 0.95F);
        } else if (effectType == ListenerEntity.CLIENT_EFFECT_EXECUTE_HIT) {
            startRedFlash(18);
            playUiSound(ModSounds.GRAB_EXECUTE.get(), 1.0F, 1.0F);
        }
    }

    /**
     * Overlapping shakes merge by keeping the larger of each value instead of restarting. Example:
     * an escape (7 ticks, 2.6) with 3 ticks left, then a bite (8, 3.8), gives 8 of 8 ticks at
     * strength 3.8.
     */
    private static void startCameraShake(int durationTicks, float strength) {
        cameraShakeTicks = Math.max(cameraShakeTicks, durationTicks);
        cameraShakeDuration = Math.max(cameraShakeDuration, durationTicks);
        cameraShakeStrength = Math.max(cameraShakeStrength, strength);
    }

    private static void startRedFlash(int durationTicks) {
        redFlashTicks = Math.max(redFlashTicks, durationTicks);
        redFlashDuration = Math.max(redFlashDuration, durationTicks);
    }

    private static void playUiSound(SoundEvent sound, float pitch, float volume) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(sound, pitch, volume));
    }

    /**
     * Overwrites each rotation value set here with the reverse of the listener's yaw, or 0 for
     * pitch, so the tick-side rotation agrees with the angles forced in onCameraAngles.
     */
    private static void lockCameraToListener(LocalPlayer player, ListenerEntity listener) {
        float lockedYaw = Mth.m_14177_(listener.m_146908_() + 180.0F);

        player.m_146922_(lockedYaw);
        player.f_19859_ = lockedYaw;
        player.m_5616_(lockedYaw);
        player.f_20886_ = lockedYaw;
        player.m_5618_(lockedYaw);
        player.f_20884_ = lockedYaw;
        player.m_146926_(0.0F);
        player.f_19860_ = 0.0F;
    }

    /**
     * Tints the whole screen, then draws seven 5-pixel bands inward from every edge, 35 pixels
     * deep in all, outermost most opaque. At full strength the tint alpha is 42 and band alphas
     * run from 155 down to 53 in steps of 17; with half the ticks left each alpha halves, e.g. 21
     * and 77. Bands overlap at the corners, so those are darker.
     */
    private static void renderDamageFlash(Minecraft minecraft, GuiGraphics graphics) {
        if (redFlashTicks <= 0 || redFlashDuration <= 0) {
            return;
        }

        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        float remaining = (float) redFlashTicks / (float) redFlashDuration;

        int centerAlpha = Mth.m_14045_((int) (42.0F * remaining), 0, 255);
        // Alpha goes in the top byte of the ARGB colour; the clamp keeps it within 0 to 255.
        graphics.m_280509_(0, 0, width, height, (centerAlpha << 24) | 0x880000);

        int layers = 7;
        int layerSize = 5;
        for (int layer = 0; layer < layers; layer++) {
            int alpha = Mth.m_14045_((int) ((155.0F - layer * 17.0F) * remaining), 0, 255);
            int color = (alpha << 24) | 0xB00000;
            int offset = layer * layerSize;
            graphics.m_280509_(0, offset, width, offset + layerSize, color);
            graphics.m_280509_(0, height - offset - layerSize, width, height - offset, color);
            graphics.m_280509_(offset, 0, offset + layerSize, height, color);
            graphics.m_280509_(width - offset - layerSize, 0, width - offset, height, color);
        }
    }

    private static void renderSpaceButton(Minecraft minecraft, GuiGraphics graphics, ListenerEntity listener) {
        Font font = minecraft.f_91062_;
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();
        int baseX = screenWidth / 2 - BUTTON_WIDTH / 2;
        int baseY = screenHeight / 2 + 12;
        // Pressed: the face drops 3 pixels while its shadow stays at the base position, and the
        // top highlight strip is left out.
        int pressedOffset = pressAnimationTicks > 0 ? 3 : 0;
        int buttonY = baseY + pressedOffset;

        graphics.m_280509_(baseX + 2, baseY + 4, baseX + BUTTON_WIDTH - 2, baseY + BUTTON_HEIGHT + 5, 0xB0000000);
        graphics.m_280509_(baseX, buttonY, baseX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT, 0xFFE1E1E1);
        graphics.m_280509_(baseX + 2, buttonY + 2, baseX + BUTTON_WIDTH - 2, buttonY + BUTTON_HEIGHT - 2,
                pressAnimationTicks > 0 ? 0xFF171717 : 0xFF252525);
        if (pressAnimationTicks <= 0) {
            graphics.m_280509_(baseX + 3, buttonY + 3, baseX + BUTTON_WIDTH - 3, buttonY + 5, 0xFF5A5A5A);
        }

        String text = "SPACE";
        int textX = baseX + BUTTON_WIDTH / 2 - font.m_92895_(text) / 2;
        int textY = buttonY + BUTTON_HEIGHT / 2 - font.f_92710_ / 2;
        graphics.m_280056_(font, text, textX, textY, 0xFFFFFFFF, true);

        // Presses are capped at the required count so the bar never overflows: 4 of 10 gives
        // round(64 * 0.4) = 26 pixels. A required count of 0 makes the ratio NaN, which Math.round
        // turns into 0, so the bar stays empty.
        int progress = Math.min(listener.getQtePresses(), listener.getRequiredQtePresses());
        int progressWidth = (int) Math.round((BUTTON_WIDTH - 8) * ((double) progress / (double) listener.getRequiredQtePresses()));
        int barY = baseY + BUTTON_HEIGHT + 10;
        graphics.m_280509_(baseX + 4, barY, baseX + BUTTON_WIDTH - 4, barY + 3, 0x90000000);
        graphics.m_280509_(baseX + 4, barY, baseX + 4 + progressWidth, barY + 3, 0xFFF0F0F0);

        // Clamping time left at 0 and duration at 1 avoids negative widths and division by zero;
        // 30 ticks left of 60 draws 32 pixels.
        int timeLeft = Math.max(0, listener.getQteTicksLeft());
        int duration = Math.max(1, listener.getQteDurationTicks());
        int timerWidth = (int) Math.round((BUTTON_WIDTH - 8) * ((double) timeLeft / (double) duration));
        int timerY = barY + 6;
        graphics.m_280509_(baseX + 4, timerY, baseX + BUTTON_WIDTH - 4, timerY + 2, 0x90000000);
        graphics.m_280509_(baseX + 4, timerY, baseX + 4 + timerWidth, timerY + 2, 0xFFB8B8B8);
    }

    /**
     * Returns the first listener in an 8-block box that is grabbing and whose grabbed-player id
     * equals this player's, or null; scan order decides if several match.
     */
    private static ListenerEntity findListenerHoldingLocalPlayer(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return null;
        }

        for (ListenerEntity listener : minecraft.f_91073_.m_45976_(ListenerEntity.class, player.m_20191_().m_82400_(8.0))) {
            if (listener.getGrabbedPlayerId() == player.m_19879_() && listener.isGrabbing()) {
                return listener;
            }
        }
        return null;
    }

    /**
     * No world or player clears state and the tracked player and returns false; a new player
     * object clears state and continues; a dead player clears state on every call and returns
     * false.
     */
    private static boolean updatePlayerLifecycle(Minecraft minecraft) {
        LocalPlayer currentPlayer = minecraft.f_91074_;
        if (currentPlayer == null || minecraft.f_91073_ == null) {
            trackedPlayer = null;
            resetClientState();
            return false;
        }

        if (trackedPlayer != currentPlayer) {
            trackedPlayer = currentPlayer;
            resetClientState();
        }

        if (!currentPlayer.m_6084_() || currentPlayer.m_21224_()) {
            resetClientState();
            return false;
        }

        return true;
    }

    /**
     * Leaves trackedPlayer alone; emptying the sequence map makes the next scan treat every
     * listener as a first sighting.
     */
    private static void resetClientState() {
        pressAnimationTicks = 0;
        cameraShakeTicks = 0;
        cameraShakeDuration = 0;
        cameraShakeStrength = 0.0F;
        redFlashTicks = 0;
        redFlashDuration = 0;
        LAST_EFFECT_SEQUENCE.clear();
    }
}
