package me.quareto.colorfulanvils;

import eu.pb4.placeholders.api.parsers.NodeParser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public class TextFormatter {

    private static final String ESCAPE_PLACEHOLDER = "\u0000";
    private static final Pattern AMPERSAND_CODE    = Pattern.compile("&([0-9a-fk-orA-FK-OR])");
    private static final Pattern HEX_CODE          = Pattern.compile("&#([0-9A-Fa-f]{6})");
    private static final Pattern SHORT_HEX_CODE    = Pattern.compile("&#([0-9A-Fa-f]{3})(?![0-9A-Fa-f])");
    private static final Pattern ESCAPED_AMPERSAND = Pattern.compile("&&");
    private static final Pattern GRADIENT_PATTERN = Pattern.compile("<gradient((?::#[0-9A-Fa-f]{6})+)>(.*?)</gradient>");
    private static final Pattern RAINBOW_PATTERN  = Pattern.compile("<rainbow>(.*?)</rainbow>");

    private static final String TAG_BODY =
            "(?:gradient(?::#[0-9A-Fa-f]{6})*"
                    + "|rainbow"
                    + "|bold|italic|underline|strikethrough|obfuscated|reset"
                    + "|#[0-9A-Fa-f]{3,6}"
                    + "|red|green|blue|yellow|aqua|gold|gray"
                    + "|dark_red|dark_blue|dark_green|dark_aqua|dark_purple|dark_gray"
                    + "|light_purple|black|white)";
    private static final Pattern TAG_PATTERN      = Pattern.compile("</?" + TAG_BODY + ">");
    private static final Pattern WRAP_OPEN  = Pattern.compile("<(?:gradient(?::#[0-9A-Fa-f]{6})*|rainbow)>");
    private static final Pattern WRAP_CLOSE = Pattern.compile("</(?:gradient|rainbow)>");

    private static final NodeParser PARSER = NodeParser.builder()
            .legacyAll()
            .quickText()
            .build();

    public static Component format(String input) {
        if (input == null || input.isEmpty()) return Component.empty();

        input = input.replace("\r", "").replace("\n", " ").trim();
        ColorfulAnvilsConfig config = ColorfulAnvilsConfig.get();

        String converted = ESCAPED_AMPERSAND.matcher(input).replaceAll(ESCAPE_PLACEHOLDER);

        if (config.enableColors || config.enableFormatting) {
            converted = convertAmpersandToSection(converted, config);
        }
        if (config.enableHexColors) {
            converted = expandShortHex(converted);
            converted = convertHexCodes(converted);
        }

        if (!config.enableGradient) converted = converted.replaceAll("</?gradient[^>]*>", "");
        if (!config.enableRainbow)  converted = converted.replaceAll("</?rainbow[^>]*>", "");

        converted = converted.replace(ESCAPE_PLACEHOLDER, "&");

        if ((config.enableGradient && GRADIENT_PATTERN.matcher(converted).find())
                || (config.enableRainbow && RAINBOW_PATTERN.matcher(converted).find())) {
            return buildWithGradientAndRainbow(converted);
        }

        try {
            return Component.empty().append(PARSER.parseNode(converted).toComponent());
        } catch (Exception e) {
            return Component.literal(input);
        }
    }

    private static String expandShortHex(String input) {
        Matcher m = SHORT_HEX_CODE.matcher(input);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String hex = m.group(1);
            String expanded = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
            m.appendReplacement(sb, Matcher.quoteReplacement("&#" + expanded));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static Component buildWithGradientAndRainbow(String input) {
        MutableComponent result = Component.empty();

        int pos = 0;
        while (pos < input.length()) {
            Matcher gradMatcher   = GRADIENT_PATTERN.matcher(input);
            Matcher rainbowMatcher = RAINBOW_PATTERN.matcher(input);

            int nextGradStart = gradMatcher.find(pos) ? gradMatcher.start() : Integer.MAX_VALUE;
            int nextRainStart = rainbowMatcher.find(pos) ? rainbowMatcher.start() : Integer.MAX_VALUE;

            int nextTag = Math.min(nextGradStart, nextRainStart);

            if (nextTag == Integer.MAX_VALUE) {
                String remaining = input.substring(pos);
                if (!remaining.isEmpty()) {
                    try {
                        result.append(PARSER.parseNode(remaining).toComponent());
                    } catch (Exception e) {
                        result.append(Component.literal(remaining));
                    }
                }
                break;
            }

            if (nextTag > pos) {
                String before = input.substring(pos, nextTag);
                try {
                    result.append(PARSER.parseNode(before).toComponent());
                } catch (Exception e) {
                    result.append(Component.literal(before));
                }
            }

            if (nextTag == nextGradStart && gradMatcher.start() == nextGradStart) {
                String colorsStr = gradMatcher.group(1);
                String text = gradMatcher.group(2);
                int[] colors = parseGradientColors(colorsStr);
                result.append(applyGradient(text, colors));
                pos = gradMatcher.end();
            } else if (nextTag == nextRainStart && rainbowMatcher.start() == nextRainStart) {
                String text = rainbowMatcher.group(1);
                result.append(applyRainbow(text));
                pos = rainbowMatcher.end();
            } else {
                pos++;
            }
        }

        return result;
    }

    private static int[] parseGradientColors(String colorsStr) {
        String[] hexColors = colorsStr.split(":");
        List<Integer> colors = new ArrayList<>();
        for (String hex : hexColors) {
            if (hex.startsWith("#") && hex.length() == 7) {
                try { colors.add(Integer.parseInt(hex.substring(1), 16)); }
                catch (NumberFormatException ignored) {}
            }
        }
        if (colors.size() == 1) { int c = colors.get(0); return new int[]{c, c}; }
        if (colors.isEmpty()) return new int[]{0xFF0000, 0x0000FF};
        return colors.stream().mapToInt(Integer::intValue).toArray();
    }

    private static Component applyGradient(String text, int[] colors) {
        if (text == null) return Component.empty();
        List<StyledChar> chars = parseStyledChars(text);
        if (chars.isEmpty()) return Component.empty();

        MutableComponent result = Component.empty();
        for (int i = 0; i < chars.size(); i++) {
            float ratio = chars.size() == 1 ? 0.0f : (float) i / (chars.size() - 1);
            int color = interpolateColors(colors, ratio);
            result.append(Component.literal(String.valueOf(chars.get(i).c()))
                    .setStyle(styleFor(color, chars.get(i))));
        }
        return result;
    }

    private static List<StyledChar> parseStyledChars(String text) {
        text = TAG_PATTERN.matcher(text).replaceAll("");
        List<StyledChar> out = new ArrayList<>();
        boolean bold = false, italic = false, underline = false, strike = false, obf = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(i + 1));
                i++;
                switch (code) {
                    case 'l' -> bold = true;
                    case 'o' -> italic = true;
                    case 'n' -> underline = true;
                    case 'm' -> strike = true;
                    case 'k' -> obf = true;
                    case 'r' -> bold = italic = underline = strike = obf = false;
                }
            } else {
                out.add(new StyledChar(c, bold, italic, underline, strike, obf));
            }
        }
        return out;
    }

    private static Style styleFor(int color, StyledChar sc) {
        Style s = Style.EMPTY.withColor(TextColor.fromRgb(color));
        if (sc.bold())      s = s.withBold(true);
        if (sc.italic())    s = s.withItalic(true);
        if (sc.underline()) s = s.withUnderlined(true);
        if (sc.strike())    s = s.withStrikethrough(true);
        if (sc.obf())       s = s.withObfuscated(true);
        return s;
    }

    private record StyledChar(char c, boolean bold, boolean italic,
                              boolean underline, boolean strike, boolean obf) {}

    private static int interpolateColors(int[] colors, float ratio) {
        if (colors.length == 2) {
            return lerpColor(colors[0], colors[1], ratio);
        }
        float segment = ratio * (colors.length - 1);
        int idx = Math.min((int) segment, colors.length - 2);
        float localRatio = segment - idx;
        return lerpColor(colors[idx], colors[idx + 1], localRatio);
    }

    private static int lerpColor(int c1, int c2, float ratio) {
        int r = (int) (((c1 >> 16) & 0xFF) + ratio * (((c2 >> 16) & 0xFF) - ((c1 >> 16) & 0xFF)));
        int g = (int) (((c1 >> 8)  & 0xFF) + ratio * (((c2 >> 8)  & 0xFF) - ((c1 >> 8)  & 0xFF)));
        int b = (int) (( c1        & 0xFF) + ratio * (( c2        & 0xFF) - ( c1        & 0xFF)));
        return (r << 16) | (g << 8) | b;
    }

    private static Component applyRainbow(String text) {
        if (text == null) return Component.empty();
        List<StyledChar> chars = parseStyledChars(text);
        if (chars.isEmpty()) return Component.empty();

        MutableComponent result = Component.empty();
        for (int i = 0; i < chars.size(); i++) {
            float hue = (float) i / chars.size();
            int color = Color.HSBtoRGB(hue, 1.0f, 1.0f) & 0x00FFFFFF;
            result.append(Component.literal(String.valueOf(chars.get(i).c()))
                    .setStyle(styleFor(color, chars.get(i))));
        }
        return result;
    }

    /** Resultatet av att dela upp ett namn i namnrad + lore-rader. */
    public record LoreResult(String name, List<Component> loreLines) {
        public boolean hasLore() { return !loreLines.isEmpty(); }
    }

    /**
     * Delar upp ett vanligt textfält i namnrad + lore-rader.
     * Separatorn ignoreras om den står mitt i en <gradient>/<rainbow>-tag.
     * Varje rad formateras med format(); antalet rader begränsas av maxLoreLines.
     */
    public static LoreResult parseLore(String input) {
        ColorfulAnvilsConfig config = ColorfulAnvilsConfig.get();
        String sep = config.loreSeparator;
        if (input == null || sep == null || sep.isEmpty() || !input.contains(sep)) {
            return new LoreResult(input, List.of());
        }

        List<String> parts = splitOutsideWrapTags(input, sep);
        String name = parts.get(0);
        List<Component> loreLines = new ArrayList<>();

        int limit = Math.max(0, config.maxLoreLines);
        for (int i = 1; i < parts.size() && loreLines.size() < limit; i++) {
            String line = parts.get(i).trim();
            if (!line.isEmpty()) loreLines.add(asLoreLine(format(line)));
        }

        return new LoreResult(name, loreLines);
    }

    /** Hela namnet före första separatorn (respekterar gradient/rainbow-tags). */
    public static String extractName(String input) {
        String sep = ColorfulAnvilsConfig.get().loreSeparator;
        if (input == null || sep == null || sep.isEmpty() || !input.contains(sep)) return input;
        return splitOutsideWrapTags(input, sep).get(0);
    }

    /** Dela texten vid separatorer som ligger utanför <gradient>/<rainbow>-intervall. */
    private static List<String> splitOutsideWrapTags(String input, String sep) {
        List<String> parts = new ArrayList<>();
        Matcher open = WRAP_OPEN.matcher(input);
        Matcher close = WRAP_CLOSE.matcher(input);

        int depth = 0;
        int start = 0;
        int i = 0;

        while (i < input.length()) {
            if (input.charAt(i) == '<') {
                open.region(i, input.length());
                if (open.lookingAt()) { depth++; i = open.end(); continue; }
                close.region(i, input.length());
                if (close.lookingAt()) { if (depth > 0) depth--; i = close.end(); continue; }
            }
            if (depth == 0 && input.startsWith(sep, i)) {
                parts.add(input.substring(start, i));
                i += sep.length();
                start = i;
                continue;
            }
            i++;
        }
        parts.add(input.substring(start));
        return parts;
    }

    /**
     * Namnformatering för resultatfältet i ett anvil.
     * Stänger av kursiv stil på namnet om stripNameItalic är på.
     */
    public static Component formatName(String input) {
        Component base = format(input);
        if (!ColorfulAnvilsConfig.get().stripNameItalic) return base;
        return Component.empty().setStyle(Style.EMPTY.withItalic(false)).append(base);
    }

    public static Component formatLoreLine(String input) {
        return asLoreLine(format(input));
    }

    /** Lägger lore-raden i en förälder utan kursiv stil. */
    private static Component asLoreLine(Component line) {
        return Component.empty().setStyle(Style.EMPTY.withItalic(false)).append(line);
    }

    private static String convertAmpersandToSection(String input, ColorfulAnvilsConfig config) {
        Matcher matcher = AMPERSAND_CODE.matcher(input);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            char code = matcher.group(1).toLowerCase().charAt(0);
            boolean isColor  = (code >= '0' && code <= '9') || (code >= 'a' && code <= 'f');
            boolean isFormat = code == 'k' || code == 'l' || code == 'm'
                    || code == 'n' || code == 'o' || code == 'r';
            if ((isColor && config.enableColors) || (isFormat && config.enableFormatting)) {
                matcher.appendReplacement(sb, Matcher.quoteReplacement(
                        "§" + matcher.group(1).toLowerCase()));
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    private static String convertHexCodes(String input) {
        Matcher hexMatcher = HEX_CODE.matcher(input);
        StringBuilder hexSb = new StringBuilder();
        while (hexMatcher.find()) {
            hexMatcher.appendReplacement(hexSb, Matcher.quoteReplacement("<#" + hexMatcher.group(1) + ">"));
        }
        hexMatcher.appendTail(hexSb);
        return hexSb.toString();
    }

    /**
     * Returnerar true om texten innehåller någon formateringssyntax.
     */
    public static boolean hasFormatting(String input) {
        if (input == null) return false;
        if (input.contains("&&")) return true;
        String cleaned = ESCAPED_AMPERSAND.matcher(input).replaceAll("");
        if (AMPERSAND_CODE.matcher(cleaned).find()) return true;
        if (HEX_CODE.matcher(cleaned).find()) return true;
        if (SHORT_HEX_CODE.matcher(cleaned).find()) return true;
        if (cleaned.contains(ESCAPE_PLACEHOLDER)) return true;
        if (TAG_PATTERN.matcher(cleaned).find()) return true; // <#FF0000>, <red>, <bold> etc.
        return false;
    }
}
