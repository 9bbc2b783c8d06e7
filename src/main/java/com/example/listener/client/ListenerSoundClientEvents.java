/*
 * Manages client sounds each end-of-tick. While a listener within 52 blocks is chasing, not
 * grabbing and not stunned, a chase music track is kept playing; otherwise, when the player passes
 * the underground test and no listener within 12 blocks is grabbing, random mine ambience plays at
 * a spot around the player after a countdown. A listener within 72 blocks makes ambience louder
 * and more frequent. Leaving the world stops the music and restores the first countdown and the
 * repeat guard.
 */
package com.example.listener.client;

import com.example.listener.ListenerMod;
import com.example.listener.entity.ListenerEntity;
import com.example.listener.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = ListenerMod.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ListenerSoundClientEvents {
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    /**
     * Music instance started here; null when none is running from this class, and it is stopped
     * only through stopChaseMusic.
     */
    private static SimpleSoundInstance chaseMusicInstance;
    /**
     * Ticks until the next ambient sound; it counts down only while underground and starts at 500
     * after joining a world.
     */
    private static int ambientCooldownTicks = 500;
    /**
     * Index of the last ambient played, so the next pick differs; -1 means none yet.
     */
    private static int lastAmbientIndex = -1;

    private ListenerSoundClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            stopChaseMusic(minecraft);
            ambientCooldownTicks = 500;
            lastAmbientIndex = -1;
            return;
        }

        updateChaseMusic(minecraft);
        updateMineAmbience(minecraft);
    }

    private static void updateChaseMusic(Minecraft minecraft) {
        ListenerEntity chasingListener = findNearestChasingListener(minecraft);
        if (chasingListener == null) {
            stopChaseMusic(minecraft);
            return;
        }

        // A new instance is made and played when there is none or the sound manager's check on the
        // current one fails, so a track that ended restarts while the chase goes on.
        if (chaseMusicInstance == null || !minecraft.m_91106_().m_120403_(chaseMusicInstance)) {
            chaseMusicInstance = SimpleSoundInstance.m_119755_(ModSounds.LISTENER_CHASE_MUSIC.get(), 1.0F, 0.72F);
            minecraft.m_91106_().m_120367_(chaseMusicInstance);
        }
    }

    private static void stopChaseMusic(Minecraft minecraft) {
        if (chaseMusicInstance == null) {
            return;
        }

        minecraft.m_91106_().m_120399_(chaseMusicInstance);
        chaseMusicInstance = null;
    }

    private static void updateMineAmbience(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        // No ambience during a chase or a nearby grab; the countdown is frozen, not reset, in that
        // case.
        if (player == null || minecraft.f_91073_ == null || findNearestChasingListener(minecraft) != null
                || findNearbyGrabbingListener(minecraft) != null) {
            return;
        }

        boolean underground = player.m_20186_() <= 52.0 && !minecraft.f_91073_.m_45527_(player.m_20183_());
        if (!underground) {
            // Raising the countdown to at least 300 above ground means re-entering a mine waits at
            // least 300 ticks before a sound.
            ambientCooldownTicks = Math.max(ambientCooldownTicks, 300);
            return;
        }

        if (ambientCooldownTicks > 0) {
            ambientCooldownTicks--;
            return;
        }

        // A listener within 72 blocks shortens the next wait, base 320 with spread 620 instead of
        // base 900 with spread 1900, and plays the sound at 0.88 instead of 0.62 volume.
        boolean listenerNearby = findNearestListener(minecraft, 72.0) != null;
        playRandomMineAmbient(minecraft, listenerNearby);
        if (listenerNearby) {
            ambientCooldownTicks = 320 + RANDOM.m_188503_(620);
        } else {
            ambientCooldownTicks = 900 + RANDOM.m_188503_(1900);
        }
    }

    private static void playRandomMineAmbient(Minecraft minecraft, boolean listenerNearby) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return;
        }

        int count = ModSounds.getMineAmbientCount();
        int index;
        // Redraws until the index differs from the last one; with a single sound the repeat is
        // accepted so the loop ends.
        do {
            index = RANDOM.m_188503_(count);
        } while (count > 1 && index == lastAmbientIndex);

        lastAmbientIndex = index;
        SoundEvent sound = ModSounds.getMineAmbient(index);
        // The sound sits at a random angle around the player, 10 plus 16 times a random factor
        // blocks out, and from 2 below the player's height upward by up to 7 times a random
        // factor, with a small random pitch shift.
        double angle = RANDOM.m_188500_() * Math.PI * 2.0;
        double distance = 10.0 + RANDOM.m_188500_() * 16.0;
        double soundX = player.m_20185_() + Math.cos(angle) * distance;
        double soundY = player.m_20186_() - 2.0 + RANDOM.m_188500_() * 7.0;
        double soundZ = player.m_20189_() + Math.sin(angle) * distance;
        float volume = listenerNearby ? 0.88F : 0.62F;
        float pitch = 0.92F + RANDOM.m_188501_() * 0.14F;
        minecraft.f_91073_.m_7785_(soundX, soundY, soundZ, sound, SoundSource.AMBIENT, volume, pitch, false);
    }

    private static ListenerEntity findNearestChasingListener(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return null;
        }

        ListenerEntity nearest = null;
        // Starting from 52 squared also drops listeners in the corners of the 52-block search box,
        // which can lie farther than 52 blocks; squared distances avoid square roots.
        double nearestDistanceSquared = 52.0 * 52.0;
        for (ListenerEntity listener : minecraft.f_91073_.m_45976_(ListenerEntity.class, player.m_20191_().m_82400_(52.0))) {
            // A grabbing or stunned listener is not counted as chasing, so the music stops while
            // it holds someone or is stunned.
            if (!listener.isChasing() || listener.isGrabbing() || listener.isStunned()) {
                continue;
            }

            double distanceSquared = listener.m_20280_(player);
            if (distanceSquared < nearestDistanceSquared) {
                nearestDistanceSquared = distanceSquared;
                nearest = listener;
            }
        }
        return nearest;
    }

    private static ListenerEntity findNearbyGrabbingListener(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return null;
        }

        // Any grabbing listener within 12 blocks counts, whoever it holds.
        for (ListenerEntity listener : minecraft.f_91073_.m_45976_(ListenerEntity.class, player.m_20191_().m_82400_(12.0))) {
            if (listener.isGrabbing()) {
                return listener;
            }
        }
        return null;
    }

    private static ListenerEntity findNearestListener(Minecraft minecraft, double range) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return null;
        }

        ListenerEntity nearest = null;
        // Same squared-distance bound as the chase search, using the range passed in.
        double nearestDistanceSquared = range * range;
        for (ListenerEntity listener : minecraft.f_91073_.m_45976_(ListenerEntity.class, player.m_20191_().m_82400_(range))) {
            double distanceSquared = listener.m_20280_(player);
            if (distanceSquared < nearestDistanceSquared) {
                nearestDistanceSquared = distanceSquared;
                nearest = listener;
            }
        }
        return nearest;
    }
}
