// Stand-in of Minecraft's ServerPlayer (the game cannot be had here): a connected player whose
// messages are printed with the player's name as receiver.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements CommandSource {
    public ServerPlayer(String name) {
        super(name);
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[to " + getScoreboardName() + "] " + message);
    }
}
