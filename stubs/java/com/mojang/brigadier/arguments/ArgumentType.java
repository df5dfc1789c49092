// Working replacement of Brigadier's ArgumentType (Brigadier cannot be had here): reads an
// argument's value from the rest of the command line.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    T parse(String remaining);
}
