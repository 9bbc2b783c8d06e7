// Stand-in for Brigadier's CommandDispatcher: parses a command line through the registered nodes and runs it.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    // Each word picks the first child that the source may use and that accepts it; literals come before arguments.
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        // Splitting on spaces means no argument can span two words, unlike Brigadier, whose string
        // arguments can read quoted text with spaces.
        for (String word : input.trim().split(" +")) {
            ArgumentBuilder<S, ?> matched = null;
            CommandSyntaxException parseError = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (!child.getRequirement().test(source)) {
                    continue;
                }
                try {
                    Object value = child.parse(word);
                    if (value != null) {
                        matched = child;
                        arguments.put(child.getName(), value);
                        break;
                    }
                } catch (CommandSyntaxException error) {
                    parseError = error;
                }
            }
            if (matched == null) {
                throw parseError != null ? parseError : new CommandSyntaxException(node == null ? "Unknown command" : "Incorrect argument for command");
            }
            node = matched;
            children = node.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
