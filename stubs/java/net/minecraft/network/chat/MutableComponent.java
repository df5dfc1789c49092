// Stand-in of Minecraft's MutableComponent (the game cannot be had here). toString() renders it
// readably: each change of style is shown as {colour styles}, a plain run after styled text as {}.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text).setStyle(style);
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public void visit(BiConsumer<Style, String> visitor, Style parent) {
        Style base = style.applyTo(parent);
        Style current = base;
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // The game's components keep § codes as plain text and leave them to the client's
            // renderer; this stub reads them itself while visiting.
            ChatFormatting f = text.charAt(i) == '§' && i + 1 < text.length()
                    ? ChatFormatting.getByCode(text.charAt(i + 1)) : null;
            if (f == null) {
                run.append(text.charAt(i));
                continue;
            }
            if (run.length() > 0) visitor.accept(current, run.toString());
            run.setLength(0);
            current = f == ChatFormatting.RESET ? base : current.applyLegacyFormat(f);
            i++;
        }
        if (run.length() > 0) visitor.accept(current, run.toString());
        for (Component sibling : siblings) {
            sibling.visit(visitor, base);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Style[] last = {Style.EMPTY};
        visit((s, t) -> {
            if (!s.equals(last[0])) sb.append('{').append(s).append('}');
            last[0] = s;
            sb.append(t);
        }, Style.EMPTY);
        return sb.toString();
    }
}
