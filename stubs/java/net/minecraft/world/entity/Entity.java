// Stand-in of Minecraft's Entity (the game cannot be had here): something with a name.
package net.minecraft.world.entity;

public class Entity {
    private final String name;

    public Entity(String name) {
        this.name = name;
    }

    public String getScoreboardName() {
        return name;
    }
}
