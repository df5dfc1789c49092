// Stand-in of Minecraft's DataComponentType (the game cannot be had here): the key of one kind of
// data that an item stack carries.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
