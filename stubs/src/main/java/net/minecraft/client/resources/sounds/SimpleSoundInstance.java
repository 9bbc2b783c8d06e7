// Stand-in for Minecraft's SimpleSoundInstance: one playing of a sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance {
    public final SoundEvent sound;

    /**
     * Pitch and volume are dropped, unlike Minecraft.
     */
    private SimpleSoundInstance(SoundEvent sound, float pitch, float volume) {
        this.sound = sound;
    }

    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, pitch, volume);
    }
}
