// Stand-in for Minecraft's ClientLevel: the integrated client's view of the server level, sharing its blocks and entities.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel serverLevel) {
        super(true, serverLevel.m_46472_(), serverLevel);
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        playedSounds.add(sound);
    }
}
