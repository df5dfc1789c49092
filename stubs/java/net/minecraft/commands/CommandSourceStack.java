// Stand-in of Minecraft's CommandSourceStack (the game cannot be had here): who runs a command,
// with the entity (null for the console), the op level and the receiver of its messages.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final CommandSource source;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;

    public CommandSourceStack(CommandSource source, Entity entity, int permissionLevel, String textName, MinecraftServer server) {
        this.source = source;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component m = message.get();
        // The message is sent every time here; the game first asks the source whether it accepts
        // success messages and whether operators should be told.
        source.sendSystemMessage(m);
        if (broadcastToAdmins) {
            server.broadcastToAdmins(source, textName, m);
        }
    }

    public void sendFailure(Component message) {
        source.sendSystemMessage(Component.empty()
                .setStyle(Style.EMPTY.withColor(TextColor.fromLegacyFormat(ChatFormatting.RED)))
                .append(message));
    }
}
