// Stand-in of Minecraft's Commands (the game cannot be had here): the builders of the command tree,
// and the dispatcher that runs a typed command, reporting failures as the game does.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void performCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            // Brigadier's getMessage adds the position and context to the text, where the game
            // sends only the raw message.
            source.sendFailure(Component.literal(e.getMessage()));
            int cursor = e.getCursor();
            String before = command.substring(Math.max(0, cursor - 10), cursor);
            source.sendFailure(Component.literal((cursor > 10 ? "..." : "") + before + "<--[HERE]"));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            e.printStackTrace(System.out);
        }
    }

    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }
}
