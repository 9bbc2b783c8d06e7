/*
 * Registers the /listener command tree on the dispatcher when Forge fires RegisterCommandsEvent.
 * The spawnrate branch reads and writes the custom spawn interval kept in ListenerSpawnEvents,
 * where 0 stands for the normal rate. The spawnnow and peeknow branches pass the calling player to
 * ListenerSpawnEvents to trigger an attempt right away. Each branch answers with a translatable
 * message colored by outcome and returns a result of 1, except a failed peeknow, which returns 0.
 */
package com.example.listener.command;

import com.example.listener.event.ListenerSpawnEvents;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "listener", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ListenerCommands {
    private ListenerCommands() {
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // The requires predicate sits on the root node, so every subcommand below needs the source
        // to pass m_6761_(2); a source that fails it can run none of them.
        event.getDispatcher().register(
            Commands.m_82127_("listener")
                .requires(source -> source.m_6761_(2))
                .then(
                    Commands.m_82127_("spawnrate")
                        .then(
                            Commands.m_82127_("normal")
                                .executes(context -> {
                                    // Zero is the value status treats as normal, because any
                                    // seconds <= 0 picks the normal message; the numeric branch
                                    // can never set it, since its argument starts at 1.
                                    ListenerSpawnEvents.setCustomSpawnIntervalSeconds(0);
                                    context.getSource().m_288197_(
                                        () -> Component.m_237115_("command.listener.spawnrate.normal").m_130940_(ChatFormatting.GREEN),
                                        false
                                    );
                                    return 1;
                                })
                        )
                        .then(
                            Commands.m_82127_("status")
                                .executes(context -> {
                                    // Example: after /listener spawnrate 90 this reads 90 and the
                                    // custom message gets 90 as its argument; after spawnrate
                                    // normal it reads 0 and the plain message is used.
                                    int seconds = ListenerSpawnEvents.getCustomSpawnIntervalSeconds();
                                        Component message = seconds <= 0
                                            ? Component.m_237115_("command.listener.spawnrate.status.normal")
                                        : Component.m_237110_("command.listener.spawnrate.status.custom", seconds);
                                    context.getSource().m_288197_(
                                        () -> message.m_6881_().m_130940_(ChatFormatting.YELLOW),
                                        false
                                    );
                                    return 1;
                                })
                        )
                        .then(
                            Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 3600))
                                .executes(context -> {
                                    int seconds = IntegerArgumentType.getInteger(context, "seconds");
                                    ListenerSpawnEvents.setCustomSpawnIntervalSeconds(seconds);
                                    context.getSource().m_288197_(
                                        () -> Component.m_237110_("command.listener.spawnrate.set", seconds).m_130940_(ChatFormatting.GREEN),
                                        false
                                    );
                                    return 1;
                                })
                        )
                )
                .then(
                    Commands.m_82127_("spawnnow")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().m_81375_();
                            // forceNextAttempt returns nothing, so the success message is sent
                            // whatever the forced attempt goes on to do.
                            ListenerSpawnEvents.forceNextAttempt(player);
                            context.getSource().m_288197_(
                                () -> Component.m_237115_("command.listener.spawnnow").m_130940_(ChatFormatting.GREEN),
                                false
                            );
                            return 1;
                        })
                )
                .then(
                    Commands.m_82127_("peeknow")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().m_81375_();
                            // Unlike spawnnow, forcePeekNow reports whether a listener was
                            // spawned, and that flag picks both the message and the returned
                            // result.
                            boolean spawned = ListenerSpawnEvents.forcePeekNow(player);
                            if (spawned) {
                                context.getSource().m_288197_(
                                    () -> Component.m_237115_("command.listener.peeknow.success").m_130940_(ChatFormatting.GREEN),
                                    false
                                );
                            } else {
                                // The failure branch reports through m_81352_ in red instead of
                                // the success path used above.
                                context.getSource().m_81352_(
                                    Component.m_237115_("command.listener.peeknow.failure").m_130940_(ChatFormatting.RED)
                                );
                            }
                            // Returning 0 on failure lets whatever ran the command see that
                            // nothing happened, matching the red message.
                            return spawned ? 1 : 0;
                        })
                )
        );
    }
}
