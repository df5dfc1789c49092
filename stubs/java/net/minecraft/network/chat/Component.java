// Stand-in of Minecraft's Component (the game cannot be had here): text with a style and children.
package net.minecraft.network.chat;

import java.util.function.BiConsumer;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return literal("");
    }

    MutableComponent copy();

    /** Hands each run of text, § codes read as the client reads them, to the visitor with its full style. */
    void visit(BiConsumer<Style, String> visitor, Style parent);

    /** The text without any formatting. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit((style, text) -> sb.append(text), Style.EMPTY);
        return sb.toString();
    }
}
