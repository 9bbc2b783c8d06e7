// Stand-in for Minecraft's ServerLevel: a dimension of the server; ticks its entities.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension, null);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Iterable<Entity> m_8583_() {
        return getEntities();
    }

    /**
     * No EntityJoinLevelEvent is posted, so no listener can veto the spawn, unlike Forge.
     */
    public boolean m_7967_(Entity entity) {
        if (getEntities().stream().anyMatch(other -> other.m_20148_().equals(entity.m_20148_()))) {
            return false;
        }
        addEntity(entity);
        return true;
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance();
    }

    /**
     * No LevelTickEvent is posted around this, unlike Forge.
     */
    public void tick() {
        for (Entity entity : getEntities()) {
            if (entity.isRemoved()) {
                continue;
            }
            if (entity instanceof Player player) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                entity.tick();
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            } else {
                entity.tick();
            }
        }
    }
}
