// Stand-in for Minecraft's LocalPlayer: the client's copy of its server player, with its movement input.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final Input f_108618_ = new Input();

    public LocalPlayer(ClientLevel level, int id) {
        super(level);
        setId(id);
    }

    public void follow(ServerPlayer player) {
        setPos(player.m_20185_(), player.m_20186_(), player.m_20189_());
        setHealth(player.m_21223_());
    }
}
