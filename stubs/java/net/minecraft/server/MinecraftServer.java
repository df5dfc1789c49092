// Stand-in of Minecraft's dedicated server (the game cannot be had here): one connected player, the
// console and the command dispatcher. A line starting with / is typed in chat by the player, any
// other line at the console (op level 4). Its own console commands: op, deop, give <item>,
// anvil <text>, perm <node> true|false, stop. Messages are printed with their receiver, and after
// each player line the held item.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.mojang.brigadier.arguments.StringArgumentType;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");

    private final Commands commands = new Commands();
    private final ServerPlayer player = new ServerPlayer("Steve");
    private int playerOpLevel;
    private boolean running = true;

    public MinecraftServer() {
        var dispatcher = commands.getDispatcher();
        // op and deop take no player here and always act on Steve; the game's commands take target
        // players.
        dispatcher.register(Commands.literal("op").requires(s -> s.hasPermission(3))
                .executes(ctx -> setOp(ctx.getSource(), 4, "Made Steve a server operator")));
        dispatcher.register(Commands.literal("deop").requires(s -> s.hasPermission(3))
                .executes(ctx -> setOp(ctx.getSource(), 0, "Made Steve no longer a server operator")));
        dispatcher.register(Commands.literal("give").requires(s -> s.hasPermission(2))
                .then(Commands.argument("item", StringArgumentType.greedyString()).executes(ctx -> {
                    String item = StringArgumentType.getString(ctx, "item");
                    player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
                    ctx.getSource().sendSuccess(() -> Component.literal("Gave 1 [" + item + "] to Steve"), true);
                    return 1;
                })));
        dispatcher.register(Commands.literal("anvil").requires(s -> s.hasPermission(4))
                .then(Commands.argument("text", StringArgumentType.greedyString()).executes(ctx -> {
                    ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
                    AnvilMenu menu = new AnvilMenu(1, player.getInventory());
                    menu.slots.get(0).set(held);
                    player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                    menu.setItemName(StringArgumentType.getString(ctx, "text"));
                    ItemStack result = menu.slots.get(2).getItem();
                    ctx.getSource().sendSuccess(() -> Component.literal("Anvil result: " + result), false);
                    player.setItemInHand(InteractionHand.MAIN_HAND, result.isEmpty() ? held : result);
                    return 1;
                })));
        dispatcher.register(Commands.literal("perm").requires(s -> s.hasPermission(4))
                .then(Commands.argument("node value", StringArgumentType.greedyString()).executes(ctx -> {
                    String[] words = StringArgumentType.getString(ctx, "node value").split(" ");
                    if (words.length != 2 || !words[1].matches("true|false")) {
                        ctx.getSource().sendFailure(Component.literal("Usage: perm <node> true|false"));
                        return 0;
                    }
                    Permissions.set(player, words[0], Boolean.parseBoolean(words[1]));
                    ctx.getSource().sendSuccess(() -> Component.literal("Set " + words[0] + " to " + words[1] + " for Steve"), false);
                    return 1;
                })));
        dispatcher.register(Commands.literal("stop").requires(s -> s.hasPermission(4)).executes(ctx -> {
            running = false;
            return 1;
        }));
        CommandRegistrationCallback.EVENT.invoker()
                .register(dispatcher, new CommandBuildContext() { }, Commands.CommandSelection.DEDICATED);
    }

    /** Runs the console on the given lines until stop or the end of input. */
    public static void run(InputStream console) throws IOException {
        MinecraftServer server = new MinecraftServer();
        LOGGER.info("Done!");
        BufferedReader in = new BufferedReader(new InputStreamReader(console, StandardCharsets.UTF_8));
        String line;
        while (server.running && (line = in.readLine()) != null) {
            line = line.strip();
            if (line.startsWith("/")) {
                System.out.println("> Steve: " + line);
                server.commands.performCommand(new CommandSourceStack(server.player, server.player,
                        server.playerOpLevel, "Steve", server), line.substring(1));
                System.out.println("[Steve's hand] " + server.player.getItemInHand(InteractionHand.MAIN_HAND));
            } else if (!line.isEmpty()) {
                System.out.println("> " + line);
                server.commands.performCommand(new CommandSourceStack(server, null, 4, "Server", server), line);
            }
        }
        LOGGER.info("Stopping server");
    }

    private int setOp(CommandSourceStack source, int level, String message) {
        playerOpLevel = level;
        source.sendSuccess(() -> Component.literal(message), true);
        return 1;
    }

    /** Tells the operators other than the sender, and the server log, what a command did. */
    public void broadcastToAdmins(CommandSource sender, String senderName, Component message) {
        Component notice = Component.literal("[" + senderName + ": ").append(message).append(Component.literal("]"))
                .setStyle(Style.EMPTY.withColor(TextColor.fromLegacyFormat(ChatFormatting.GRAY)).withItalic(true));
        // Game rules are not read here; in the game, sendCommandFeedback decides whether operators
        // are told and logAdminCommands decides whether the log is.
        if (sender != player && playerOpLevel >= 2) {
            player.sendSystemMessage(notice);
        }
        if (sender != this) {
            LOGGER.info(notice.getString());
        }
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[to Console] " + message);
    }
}
