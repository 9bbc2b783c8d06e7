// Stand-in for Minecraft's server: an overworld and a second dimension, players, ticks, commands and stopping.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public class MinecraftServer implements CommandSource {
    public final List<String> messages = new ArrayList<>();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer() {
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public ServerLevel overworld() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public ServerPlayer join(double x, double y, double z, boolean operator) {
        ServerPlayer player = new ServerPlayer(overworld(), operator ? 4 : 0);
        player.m_7678_(x, y, z, 0.0F, 0.0F);
        overworld().addEntity(player);
        return player;
    }

    public void leave(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_146870_();
    }

    /**
     * No EntityTravelToDimensionEvent is posted first, so nothing can cancel the move as it can on
     * a Forge server.
     */
    public void changeDimension(ServerPlayer player, ResourceKey<Level> dimension) {
        ResourceKey<Level> from = player.m_9236_().m_46472_();
        player.m_9236_().removeEntity(player);
        getLevel(dimension).addEntity(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, dimension));
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Posts no ServerTickEvent; a Forge server posts START and END ones around each tick.
     */
    public void tick() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        levels.values().forEach(ServerLevel::tick);
    }

    /**
     * Posts only ServerStoppedEvent; Minecraft first posts ServerStoppingEvent and saves the
     * levels.
     */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    // As Minecraft does, a command's syntax error reaches its source as a failure message.
    public int runCommand(String command, CommandSourceStack source) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException error) {
            source.m_81352_(Component.literal(error.getMessage()));
            return 0;
        }
    }

    @Override
    public void sendSystemMessage(Component message) {
        messages.add(message.getString());
    }
}
