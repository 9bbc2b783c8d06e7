// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final CommandSource source;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(CommandSource source, ServerPlayer player, int permissionLevel) {
        this.source = source;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /**
     * broadcastToAdmins is ignored here; when it is true, Minecraft may also relay the message to
     * operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        source.sendSystemMessage(message.get());
    }

    public void m_81352_(Component message) {
        source.sendSystemMessage(message);
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }
}
