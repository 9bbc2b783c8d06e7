// Stand-in for Minecraft's SoundManager: what was played, and what plays until stopped.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    public final List<SimpleSoundInstance> played = new ArrayList<>();
    private final Set<SimpleSoundInstance> active = new HashSet<>();

    /**
     * Stays active until stopped; Minecraft's also ends when finished.
     */
    public void m_120367_(SimpleSoundInstance sound) {
        played.add(sound);
        active.add(sound);
    }

    public boolean m_120403_(SimpleSoundInstance sound) {
        return active.contains(sound);
    }

    public void m_120399_(SimpleSoundInstance sound) {
        active.remove(sound);
    }
}
