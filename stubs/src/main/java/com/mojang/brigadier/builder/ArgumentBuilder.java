// Stand-in for Brigadier's ArgumentBuilder, serving as its own node: children, requirement and command.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final String name;
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    protected ArgumentBuilder(String name) {
        this.name = name;
    }

    protected abstract T getThis();

    // The value that a word gives this node, or null when it is not this node's word.
    public abstract Object parse(String word) throws CommandSyntaxException;

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        children.sort(Comparator.comparing(node -> !(node instanceof LiteralArgumentBuilder)));
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public String getName() {
        return name;
    }

    public List<ArgumentBuilder<S, ?>> getChildren() {
        return children;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public Command<S> getCommand() {
        return command;
    }
}
