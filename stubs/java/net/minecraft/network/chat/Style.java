// Stand-in of Minecraft's Style (the game cannot be had here): a colour and five styles, each
// unset (null, taken from the parent), true or false.
package net.minecraft.network.chat;

import java.util.StringJoiner;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    private final TextColor color;
    private final Boolean bold, italic, underlined, strikethrough, obfuscated;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    public Style withColor(TextColor c) {
        return new Style(c, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withBold(Boolean b) {
        return new Style(color, b, italic, underlined, strikethrough, obfuscated);
    }

    public Style withItalic(Boolean b) {
        return new Style(color, bold, b, underlined, strikethrough, obfuscated);
    }

    public Style withUnderlined(Boolean b) {
        return new Style(color, bold, italic, b, strikethrough, obfuscated);
    }

    public Style withStrikethrough(Boolean b) {
        return new Style(color, bold, italic, underlined, b, obfuscated);
    }

    public Style withObfuscated(Boolean b) {
        return new Style(color, bold, italic, underlined, strikethrough, b);
    }

    /** A tag's change: a colour or one style added, or everything reset. */
    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case OBFUSCATED -> withObfuscated(true);
            case RESET -> EMPTY;
            default -> withColor(TextColor.fromLegacyFormat(f));
        };
    }

    /** A § code's change, as the game reads it: a colour code also ends the styles before it. */
    public Style applyLegacyFormat(ChatFormatting f) {
        return f.isColor() ? EMPTY.withColor(TextColor.fromLegacyFormat(f)) : applyFormat(f);
    }

    /** This style with every unset value taken from the parent. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, or(bold, parent.bold), or(italic, parent.italic),
                or(underlined, parent.underlined), or(strikethrough, parent.strikethrough), or(obfuscated, parent.obfuscated));
    }

    private static Boolean or(Boolean own, Boolean parent) {
        return own != null ? own : parent;
    }

    /** Readable form: the colour in hex and each style set; "!italic" where italic is switched off. */
    @Override
    public String toString() {
        StringJoiner j = new StringJoiner(" ");
        if (color != null) j.add(color.serialize());
        if (Boolean.TRUE.equals(bold)) j.add("bold");
        if (italic != null) j.add(italic ? "italic" : "!italic");
        if (Boolean.TRUE.equals(underlined)) j.add("underlined");
        if (Boolean.TRUE.equals(strikethrough)) j.add("strikethrough");
        if (Boolean.TRUE.equals(obfuscated)) j.add("obfuscated");
        return j.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && s.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
