// Working replacement of Placeholder API's NodeParser (the library cannot be had here). Legacy: §
// colour and format codes and §r. Quick text: <#RRGGBB>, <#RGB>, the 16 colour names, <bold>,
// <italic>, <underline>, <strikethrough>, <obfuscated> and <reset>, a closing tag ending what its
// opening tag began. Any other text stays literal.
package eu.pb4.placeholders.api.parsers;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import eu.pb4.placeholders.api.node.TextNode;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public final class NodeParser {
    private static final Pattern TAG = Pattern.compile("<(/?)(#[0-9A-Fa-f]{6}|#[0-9A-Fa-f]{3}|[a-z_]+)>");

    private final boolean legacy;
    private final boolean quickText;

    private NodeParser(boolean legacy, boolean quickText) {
        this.legacy = legacy;
        this.quickText = quickText;
    }

    public static Builder builder() {
        return new Builder();
    }

    public TextNode parseNode(String input) {
        MutableComponent root = Component.empty();
        Deque<Object[]> open = new ArrayDeque<>();
        Style style = Style.EMPTY;
        StringBuilder run = new StringBuilder();
        Matcher tag = TAG.matcher(input);
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            ChatFormatting code = legacy && c == '§' && i + 1 < input.length()
                    ? ChatFormatting.getByCode(input.charAt(i + 1)) : null;
            if (code != null) {
                flush(root, run, style);
                style = style.applyLegacyFormat(code);
                i++;
                continue;
            }
            if (quickText && c == '<' && tag.region(i, input.length()).lookingAt()) {
                String name = tag.group(2).toLowerCase();
                if (name.length() == 4 && name.startsWith("#")) {
                    name = "#" + name.charAt(1) + name.charAt(1) + name.charAt(2) + name.charAt(2) + name.charAt(3) + name.charAt(3);
                }
                ChatFormatting named = ChatFormatting.getByName(name);
                if (named != null || name.startsWith("#")) {
                    flush(root, run, style);
                    if (!tag.group(1).isEmpty()) {
                        style = close(open, name, style);
                    } else if (named == ChatFormatting.RESET) {
                        open.clear();
                        style = Style.EMPTY;
                    } else {
                        open.push(new Object[]{name, style});
                        style = named != null ? style.applyFormat(named)
                                : style.withColor(TextColor.fromRgb(Integer.parseInt(name.substring(1), 16)));
                    }
                    i = tag.end() - 1;
                    continue;
                }
            }
            run.append(c);
        }
        flush(root, run, style);
        return new TextNode(root);
    }

    /** Ends the innermost open tag of that name, and every tag opened inside it. */
    private static Style close(Deque<Object[]> open, String name, Style style) {
        if (open.stream().noneMatch(entry -> entry[0].equals(name))) return style;
        Object[] entry;
        do {
            entry = open.pop();
        } while (!entry[0].equals(name));
        return (Style) entry[1];
    }

    private static void flush(MutableComponent root, StringBuilder run, Style style) {
        if (run.length() > 0) root.append(Component.literal(run.toString()).setStyle(style));
        run.setLength(0);
    }

    public static final class Builder {
        private boolean legacy;
        private boolean quickText;

        public Builder legacyAll() {
            legacy = true;
            return this;
        }

        public Builder quickText() {
            quickText = true;
            return this;
        }

        public NodeParser build() {
            return new NodeParser(legacy, quickText);
        }
    }
}
