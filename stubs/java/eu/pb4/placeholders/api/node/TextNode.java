// Working replacement of Placeholder API's TextNode (the library cannot be had here): parsed text.
package eu.pb4.placeholders.api.node;

import net.minecraft.network.chat.Component;

public final class TextNode {
    private final Component component;

    public TextNode(Component component) {
        this.component = component;
    }

    public Component toComponent() {
        return component.copy();
    }
}
