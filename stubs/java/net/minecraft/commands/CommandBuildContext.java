// Stand-in of Minecraft's CommandBuildContext (the game cannot be had here): handed to command
// registration; nothing here reads it.
package net.minecraft.commands;

public interface CommandBuildContext {
}
