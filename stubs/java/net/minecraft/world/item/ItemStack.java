// Stand-in of Minecraft's ItemStack (the game cannot be had here): an item id and its data
// components. toString() gives the id, custom name and lore.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.ItemLore;

/**
 * Holds an item id and an ordered component map. Unlike Minecraft's ItemStack, this stub keeps no
 * count, so only the id "air" makes a stack empty. set() silently stores nothing on such a stack.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("air");

    private final String item;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(String item) {
        this.item = item;
    }

    public boolean isEmpty() {
        return item.equals("air");
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public <T> T set(DataComponentType<T> type, T value) {
        T old = get(type);
        if (!isEmpty()) components.put(type, value);
        return old;
    }

    public <T> T remove(DataComponentType<T> type) {
        T old = get(type);
        components.remove(type);
        return old;
    }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(item);
        copy.components.putAll(components);
        return copy;
    }

    @Override
    public String toString() {
        if (isEmpty()) return "empty";
        StringBuilder sb = new StringBuilder(item);
        if (get(DataComponents.CUSTOM_NAME) != null) sb.append(" name=").append(get(DataComponents.CUSTOM_NAME));
        ItemLore lore = get(DataComponents.LORE);
        if (lore != null) sb.append(" lore=").append(lore.lines());
        return sb.toString();
    }
}
