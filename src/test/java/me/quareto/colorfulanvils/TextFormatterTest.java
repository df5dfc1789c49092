package me.quareto.colorfulanvils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TextFormatterTest {
    private ColorfulAnvilsConfig config;

    @BeforeEach
    void defaults() throws Exception {
        Files.deleteIfExists(Path.of("config/colorfulanvils.json"));
        ColorfulAnvilsConfig.reload();
        config = ColorfulAnvilsConfig.get();
    }

    private static String format(String text) {
        return TextFormatter.format(text).toString();
    }

    @Test
    void ampersandCodesHexAndEscape() {
        assertEquals("{#FF5555}Fire {#00FF00}Leaf &c", format("&cFire &#00ff00Leaf &&c"));
        assertEquals("{#FF8800}x{#FF8800 bold}y", format("&#f80x&Ly"));
        assertEquals("{#12AB3F}x", format("&#12ab3fx"));
        assertEquals("&r&gx", format("&r&&r&gx").replace("{}", ""));
    }

    @Test
    void familiesFollowTheConfig() {
        config.enableColors = false;
        assertEquals("&cA{bold}B", format("&cA&lB"));
        config.enableColors = true;
        config.enableFormatting = false;
        assertEquals("{#FF5555}A&lB", format("&cA&lB"));
        config.enableHexColors = false;
        assertEquals("&#f80X", format("&#f80X"));
        config.enableGradient = false;
        config.enableRainbow = false;
        assertEquals("ab", format("<gradient:#ff0000:#0000ff>a</gradient><rainbow>b</rainbow>"));
    }

    @Test
    void gradientsAndRainbow() {
        assertEquals("{#FF0000}a{#7F007F}b{#0000FF}c", format("<gradient:#ff0000:#0000ff>abc</gradient>"));
        assertEquals("{#FF0000}a{#00FF00}b{#0000FF}c", format("<gradient:#ff0000:#00ff00:#0000ff>abc</gradient>"));
        assertEquals("{#FF0000 bold}a{#0000FF bold italic}b", format("<gradient:#ff0000:#0000ff>&la&ob</gradient>"));
        String rainbow = format("x<rainbow>abcd</rainbow>");
        assertTrue(rainbow.startsWith("x{#FF0000}a"), rainbow);
        assertTrue(rainbow.endsWith("{#80FF00}b{#00FFFF}c{#8000FF}d"), rainbow);
    }

    @Test
    void loreSplitsOutsideTagsUpToTheLimit() {
        TextFormatter.LoreResult lore = TextFormatter.parseLore("<gradient:#ff0000:#0000ff>N|m</gradient>|&7one|| |two|three");
        assertEquals("<gradient:#ff0000:#0000ff>N|m</gradient>", lore.name());
        assertEquals("[{#AAAAAA !italic}one, {!italic}two, {!italic}three]", lore.loreLines().toString());
        config.maxLoreLines = 2;
        assertEquals(2, TextFormatter.parseLore("a|b|c|d").loreLines().size());
        assertEquals("<rainbow>a|b</rainbow>", TextFormatter.extractName("<rainbow>a|b</rainbow>|lore"));
        assertEquals("plain", TextFormatter.extractName("plain"));
    }

    @Test
    void namesAndLoreLinesItalic() {
        assertEquals("{#FF5555}A", TextFormatter.formatName("&cA").toString());
        config.stripNameItalic = true;
        assertEquals("{#FF5555 !italic}A", TextFormatter.formatName("&cA").toString());
        assertEquals("{!italic}A", TextFormatter.formatLoreLine("A").toString());
    }

    @Test
    void hasFormatting() {
        assertFalse(TextFormatter.hasFormatting("Plain sword & shield #1"));
        for (String coded : new String[]{"&cA", "&#f80X", "a&&b", "<red>A", "<rainbow>A</rainbow>"}) {
            assertTrue(TextFormatter.hasFormatting(coded), coded);
        }
    }
}
