// Stand-in for Minecraft's ServerPlayer: a player on the server, whose actions post the Forge events Minecraft posts.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayer extends Player implements CommandSource {
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    public final List<String> messages = new ArrayList<>();
    private final int permissionLevel;

    public ServerPlayer(ServerLevel level, int permissionLevel) {
        super(level);
        this.permissionLevel = permissionLevel;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this, permissionLevel);
    }

    @Override
    public void sendSystemMessage(Component message) {
        messages.add(message.getString());
    }

    public void jump() {
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    public void land(float fallDistance) {
        MinecraftForge.EVENT_BUS.post(new LivingFallEvent(this, fallDistance, 1.0F));
    }

    public void startMining(BlockPos pos) {
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(this, pos, PlayerInteractEvent.LeftClickBlock.Action.START));
    }

    /**
     * Sets air directly once the event is not cancelled; Minecraft's block breaking also drops
     * items and plays effects.
     */
    public boolean breakBlock(BlockPos pos) {
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(m_9236_(), pos, m_9236_().m_8055_(pos), this))) {
            return false;
        }
        m_9236_().setBlock(pos, Block.AIR);
        return true;
    }

    public boolean placeBlock(BlockPos pos, BlockState state) {
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(this, m_9236_(), pos, state))) {
            return false;
        }
        m_9236_().setBlock(pos, state);
        return true;
    }
}
