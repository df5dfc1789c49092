// Working replacement of Brigadier's CommandSyntaxException (Brigadier cannot be had here): a
// command line that does not parse, with where it stops.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final int cursor;

    public CommandSyntaxException(String message, int cursor) {
        super(message);
        this.cursor = cursor;
    }

    public int getCursor() {
        return cursor;
    }
}
