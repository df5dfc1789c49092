// Working replacement of Brigadier's CommandNode (Brigadier cannot be had here): a literal word or
// an argument, with its requirement, its command and its children.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    /** A literal node when type is null, else an argument node. */
    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public void addChild(CommandNode<S> node) {
        children.put(node.name, node);
    }

    /** Reads this node at start; returns where it ends, or -1 when the input there is not this node. */
    public int parse(String input, int start, CommandContext<S> context) {
        if (type != null) {
            if (start >= input.length()) return -1;
            context.putArgument(name, type.parse(input.substring(start)));
            return input.length();
        }
        int end = input.indexOf(' ', start);
        if (end < 0) end = input.length();
        return input.substring(start, end).equals(name) ? end : -1;
    }
}
