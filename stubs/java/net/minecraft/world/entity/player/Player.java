// Stand-in of Minecraft's Player (the game cannot be had here): an entity with an inventory.
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class Player extends Entity {
    private final Inventory inventory = new Inventory(this);

    public Player(String name) {
        super(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return inventory.getItem(slotOf(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(slotOf(hand), stack);
    }

    private int slotOf(InteractionHand hand) {
        // Unlike the game, a selected value outside the hotbar (0-8) is not treated as empty.
        return hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.SLOT_OFFHAND;
    }
}
