// Stand-in of Minecraft's AnvilMenu (the game cannot be had here): input, material and result
// slots, then the player's inventory; renaming as the game does it, without the cost.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu extends AbstractContainerMenu {
    private final SimpleContainer inputSlots = new SimpleContainer(2);
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private String itemName;

    public AnvilMenu(int containerId, Inventory inventory) {
        super(MenuType.ANVIL, containerId);
        addSlot(new Slot(inputSlots, 0));
        addSlot(new Slot(inputSlots, 1));
        addSlot(new Slot(resultSlots, 0));
        for (int i = 0; i < 36; i++) {
            addSlot(new Slot(inventory, i));
        }
    }

    public void createResult() {
        ItemStack input = inputSlots.getItem(0);
        ItemStack result = input.isEmpty() ? ItemStack.EMPTY : input.copy();
        if (itemName != null && !itemName.isBlank()) {
            result.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
        }
        resultSlots.setItem(0, result);
    }

    public boolean setItemName(String name) {
        itemName = name;
        createResult();
        return true;
    }
}
