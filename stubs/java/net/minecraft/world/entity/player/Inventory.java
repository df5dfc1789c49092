// Stand-in of Minecraft's Inventory (the game cannot be had here): the player's 36 slots, of which
// the selected one is the main hand, and the off hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

public class Inventory extends SimpleContainer {
    public static final int SLOT_OFFHAND = 40;

    public final Player player;
    public int selected;

    public Inventory(Player player) {
        super(41);
        this.player = player;
    }
}
