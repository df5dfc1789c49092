package me.quareto.colorfulanvils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;

import org.junit.jupiter.api.Test;

/** Each job as the host starts it: the loader applies the mixin and calls the mod, lines go to the console. */
class JobsTest {
    private static final Path CONFIG = Path.of("config/colorfulanvils.json");
    private static final String SWORD = "op\ngive diamond_sword\n";

    /** Starts the game with this config file (none if null), types the lines, and returns the output. */
    private static String run(String config, String lines) throws Exception {
        return run(config, lines, null, "");
    }

    /** As above, then writes newConfig to the file and types the later lines. */
    private static String run(String config, String lines, String newConfig, String later) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        Files.deleteIfExists(CONFIG);
        if (config != null) Files.writeString(CONFIG, config);
        Iterator<String> parts = List.of(lines, later).iterator();
        InputStream console = new SequenceInputStream(new Enumeration<>() {
            public boolean hasMoreElements() {
                return parts.hasNext();
            }

            public InputStream nextElement() {
                String part = parts.next();
                try {
                    if (!parts.hasNext() && newConfig != null) Files.writeString(CONFIG, newConfig);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return new ByteArrayInputStream(part.getBytes(UTF_8));
            }
        });
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, UTF_8));
        try {
            Launcher.start(console);
        } finally {
            System.setOut(out);
        }
        System.out.print(buffer.toString(UTF_8));
        return buffer.toString(UTF_8);
    }

    private static void has(String output, String... expected) {
        for (String e : expected) assertTrue(output.contains(e), "missing: " + e);
    }

    @Test
    void loadCreatesAndNormalizesTheConfig() throws Exception {
        has(run(null, ""), "Colorful Anvils loaded!");
        has(Files.readString(CONFIG), "\"loreSeparator\": \"|\"", "\"usePermissions\": false");
        run("{\"loreSeparator\": \"\", \"maxLoreLines\": 0}", "");
        has(Files.readString(CONFIG), "\"loreSeparator\": \"|\"", "\"maxLoreLines\": 10", "\"enableColors\": true");
        run("", "");
        has(Files.readString(CONFIG), "\"maxLoreLines\": 10");
        String broken = "{\"maxLoreLines\": 3, \"loreSeparator\": \";\",";
        has(run(broken, "colorfulanvils colors\n"), "Failed to load config, using defaults", "max 10 lines", "Name{#FFFF55}|");
        assertTrue(Files.readString(CONFIG).equals(broken), "a broken file is kept for the admin to fix");
    }

    @Test
    void help() throws Exception {
        String out = run(null, "colorfulanvils\n/colorfulanvils help\n");
        has(out, "[to Console] {#FFAA00}Colorful Anvils {#AAAAAA}commands:",
                "[to Steve] {#FFFF55}/colorfulanvils addlore <text> {#AAAAAA}- append one lore line");
    }

    @Test
    void colorsFollowTheConfig() throws Exception {
        String out = run("{\"enableColors\": false, \"enableRainbow\": false, \"loreSeparator\": \";\", \"maxLoreLines\": 3}",
                "colorfulanvils colors");
        has(out, "STYLES", "HEX ", "{#FF8800}like this", "max 3 lines", "Name{#FFFF55};{#FFFFFF}First line");
        assertFalse(out.contains("COLORS") || out.contains("<rainbow>"), out);
    }

    @Test
    void previewFromConsoleAndPlayer() throws Exception {
        has(run(null, "colorfulanvils preview &cHot &&\n/colorfulanvils preview <bold>B\n"),
                "[to Console] {#AAAAAA}Preview: {#FF5555}Hot &", "[to Steve] {#AAAAAA}Preview: {bold}B");
    }

    @Test
    void applyNamesAndSetsLore() throws Exception {
        String out = run(null, SWORD + "/colorfulanvils apply &cFire|&7Hot\n/colorfulanvils apply &aOnly\n");
        has(out, "[Steve's hand] diamond_sword name={#FF5555}Fire lore=[{#AAAAAA !italic}Hot]",
                "[Steve's hand] diamond_sword name={#55FF55}Only lore=[{#AAAAAA !italic}Hot]");
    }

    @Test
    void commandsRefusedWhereTheyCannotRun() throws Exception {
        String out = run(null, "/colorfulanvils apply x\n/colorfulanvils preview x\nop\n/colorfulanvils apply x\n"
                + "/colorfulanvils addlore x\n/colorfulanvils clear\ncolorfulanvils apply x\ncolorfulanvils addlore x\n"
                + "colorfulanvils clear\ncolorfulanvils nope\ncolorfulanvils apply\n");
        has(out, "[to Steve] {#FF5555}Incorrect argument for command",
                "{#AAAAAA}Preview: {}x", "You must hold an item to apply formatting.", "You must hold an item to add lore.",
                "You must hold an item to clear its formatting.", "[to Console] {#FF5555}Incorrect argument for command",
                "[to Console] {#FF5555}...vils apply<--[HERE]");
        assertTrue(out.split("This command can only be used by players.", -1).length == 4, out);
    }

    @Test
    void permissionNodesWhileOn() throws Exception {
        String on = "{\"usePermissions\": true}";
        has(run(on, SWORD + "perm colorfulanvils.use false\n/colorfulanvils apply &cA\nanvil &cA\n"),
                "You don't have permission to use formatting.", "Anvil result: diamond_sword name=&cA");
        has(run(on, SWORD + "perm colorfulanvils.gradient false\nperm colorfulanvils.rainbow false\n"
                        + "/colorfulanvils apply <gradient:#ff0000:#0000ff>a</gradient><rainbow>b</rainbow>\n"),
                "[Steve's hand] diamond_sword name=ab");
        has(run(on, SWORD + "perm colorfulanvils.lore false\n/colorfulanvils apply &cA|B\n/colorfulanvils addlore B\nanvil &aC|D\n"),
                "[Steve's hand] diamond_sword name={#FF5555}A\n", "You don't have permission to use lore.",
                "Anvil result: diamond_sword name={#55FF55}C\n");
        has(run(null, SWORD + "perm colorfulanvils.use false\n/colorfulanvils apply &cA\n"), "name={#FF5555}A");
    }

    @Test
    void addLoreUpToTheLimit() throws Exception {
        String out = run("{\"maxLoreLines\": 2}", SWORD + "/colorfulanvils addlore &eOne\n/colorfulanvils addlore Two\n"
                + "/colorfulanvils addlore Three\n");
        has(out, "lore=[{#FFFF55 !italic}One, {!italic}Two]\n", "This item already has the maximum of 2 lore lines.");
    }

    @Test
    void clearRemovesNameAndLore() throws Exception {
        has(run(null, SWORD + "/colorfulanvils apply &cA|B\n/colorfulanvils clear\n"),
                "Cleared custom name and lore from held item.", "[Steve's hand] diamond_sword\n");
    }

    @Test
    void reloadRereadsAndReports() throws Exception {
        String out = run(null, "op\n", "{\"maxLoreLines\": -1, \"loreSeparator\": \";\"}",
                "colorfulanvils reload\n/colorfulanvils reload\ndeop\n/colorfulanvils reload\ncolorfulanvils colors\n");
        has(out, "[to Console] {#55FF55}Colorful Anvils config reloaded!",
                "[to Steve] {#AAAAAA italic}[Server: {#55FF55}Colorful Anvils config reloaded!{#AAAAAA italic}]",
                "INFO MinecraftServer - [Steve: Colorful Anvils config reloaded!]",
                "max 10 lines", "Name{#FFFF55};");
        assertTrue(out.split("reloaded!", -1).length == 5, out);
    }

    @Test
    void anvilRenameFormatsThroughTheMixin() throws Exception {
        has(run(null, SWORD + "anvil &cFire|&7Hot\nanvil Plain\n"),
                "Anvil result: diamond_sword name={#FF5555}Fire lore=[{#AAAAAA !italic}Hot]",
                "Anvil result: diamond_sword name=Plain lore=");
        has(run("{\"stripNameItalic\": true}", SWORD + "anvil <rainbow>a|b</rainbow>\n"),
                "name={#FF0000 !italic}a{#00FF00 !italic}|{#0000FF !italic}b\n");
    }
}
