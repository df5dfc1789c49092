// Stand-in of Minecraft's CommandSource (the game cannot be had here): who receives a command's
// messages.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}
