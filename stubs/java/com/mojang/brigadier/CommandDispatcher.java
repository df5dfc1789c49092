// Working replacement of Brigadier's CommandDispatcher (Brigadier cannot be had here): parses a
// command line word by word through the nodes that the source may use, and runs the last one.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    private static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";

    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        int cursor = 0;
        while (cursor < input.length()) {
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                int end = child.canUse(source) ? child.parse(input, cursor, context) : -1;
                if (end >= 0) {
                    next = child;
                    cursor = end;
                    break;
                }
            }
            if (next == null) {
                throw new CommandSyntaxException(node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT, cursor);
            }
            node = next;
            if (cursor < input.length()) cursor++;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN_COMMAND, cursor);
        }
        return node.getCommand().run(context);
    }
}
