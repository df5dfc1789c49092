/*
 * Registers the /colorfulanvils command tree and runs its subcommands, which rename held items,
 * set or append lore, preview formatted text, and print help and a formatting reference. The
 * config is loaded in onInitialize before the commands are registered. The apply, addlore and
 * colors commands read ColorfulAnvilsConfig.get() each time they run, so a reload affects every
 * later use. The item-changing subcommands act on the player's main-hand stack and check
 * PermissionHelper for the finer features. They then pass the text to TextFormatter before setting
 * the custom name or lore components. Every executor returns 1 on success and 0 on failure, as
 * Brigadier counts results.
 */
package me.quareto.colorfulanvils;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColorfulAnvils implements ModInitializer {
    public static final String MOD_ID = "colorfulanvils";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    
    @Override
    public void onInitialize() {
        // Loading first means the config file is read, or recreated with defaults, before any
        // command can run.
        ColorfulAnvilsConfig.load();
        registerCommands();
        LOGGER.info("Colorful Anvils loaded!");
    }
    
    private void registerCommands() {
        // The tree is built inside the callback so that Fabric adds it to each command dispatcher
        // the server creates.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(
                Commands.literal("colorfulanvils")
                    .requires(Permissions.require("colorfulanvils.command", 0))
                    .executes(ctx -> {
                        // Running the bare command with no subcommand gives the same output as the
                        // help subcommand.
                        sendHelp(ctx.getSource());
                        return 1;
                    })
                    .then(Commands.literal("help")
                        .requires(Permissions.require("colorfulanvils.command.help", 0))
                        .executes(ctx -> {
                            sendHelp(ctx.getSource());
                            return 1;
                        })
                    )
                    .then(Commands.literal("colors")
                        .requires(Permissions.require("colorfulanvils.command.colors", 0))
                        .executes(ctx -> {
                            // The reference is built from the current config, so sections for
                            // disabled features are left out.
                            sendColors(ctx.getSource());
                            return 1;
                        })
                    )
                    .then(Commands.literal("reload")
                        .requires(Permissions.require("colorfulanvils.command.reload", 2))
                        .executes(ctx -> {
                            ColorfulAnvilsConfig.reload();
                            // Passing true also broadcasts the message to other operators and logs
                            // it. The other replies in this tree pass false and go only to the
                            // sender.
                            ctx.getSource().sendSuccess(() -> Component.literal("§aColorful Anvils config reloaded!"), true);
                            return 1;
                        })
                    )
                    .then(Commands.literal("clear")
                        .requires(Permissions.require("colorfulanvils.command.clear", 0))
                        .executes(ctx -> {
                            // The server console and command blocks have no entity, so getEntity
                            // gives null, the instanceof test fails, and control reaches the
                            // players-only failure below.
                            Entity entity = ctx.getSource().getEntity();
                            if (entity instanceof ServerPlayer player) {
                                // Only the main hand is used; an item in the off hand is ignored,
                                // and an empty main hand is refused.
                                ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
                                if (held.isEmpty()) {
                                    ctx.getSource().sendFailure(Component.literal("§cYou must hold an item to clear its formatting."));
                                    return 0;
                                }
                                // Removing both components returns the item to its default name
                                // and drops every lore line, including lines added through
                                // addlore.
                                held.remove(DataComponents.CUSTOM_NAME);
                                held.remove(DataComponents.LORE);
                                ctx.getSource().sendSuccess(() -> Component.literal("§aCleared custom name and lore from held item."), false);
                                return 1;
                            }
                            ctx.getSource().sendFailure(Component.literal("§cThis command can only be used by players."));
                            return 0;
                        })
                    )
                    .then(Commands.literal("preview")
                        .requires(Permissions.require("colorfulanvils.command.preview", 0))
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                // greedyString takes everything after "preview ", spaces included,
                                // so multi-word text needs no quotes.
                                String text = StringArgumentType.getString(ctx, "text");
                                Component formatted = TextFormatter.format(text);
                                // The formatted component is appended after a gray label and sent
                                // only to the sender; no item is touched.
                                ctx.getSource().sendSuccess(() -> Component.literal("§7Preview: ").append(formatted), false);
                                return 1;
                            })
                        )
                    )
                    .then(Commands.literal("apply")
                        .requires(Permissions.require("colorfulanvils.command.apply", 2))
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                Entity entity = ctx.getSource().getEntity();
                                if (entity instanceof ServerPlayer player) {
                                    ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
                                    if (held.isEmpty()) {
                                        ctx.getSource().sendFailure(Component.literal("§cYou must hold an item to apply formatting."));
                                        return 0;
                                    }
                                    
                                    // The empty-hand test runs before this check, so a player
                                    // without permission who holds nothing sees the empty-hand
                                    // message instead.
                                    if (!PermissionHelper.canUseFormatting(player)) {
                                        ctx.getSource().sendFailure(Component.literal("§cYou don't have permission to use formatting."));
                                        return 0;
                                    }
                                    
                                    String text = StringArgumentType.getString(ctx, "text");
                                    ColorfulAnvilsConfig config = ColorfulAnvilsConfig.get();
                                    String sep = config.loreSeparator;

                                    // The regex removes opening and closing tags together with any
                                    // arguments, but keeps the text between them:
                                    // "<gradient:#ff0000:#00ff00>Blade</gradient>" becomes
                                    // "Blade". Stripping runs before the separator test below, so
                                    // lore detection sees the stripped text.
                                    if (!PermissionHelper.canUseGradient(player)) {
                                        text = text.replaceAll("</?gradient[^>]*>", "");
                                    }
                                    if (!PermissionHelper.canUseRainbow(player)) {
                                        text = text.replaceAll("</?rainbow[^>]*>", "");
                                    }

                                    // Lore is attempted only when lore is enabled, a separator is
                                    // set and the text contains it. With "|", the text
                                    // "Sword|Sharp" qualifies, while "Sword" goes to the name-only
                                    // branch at the end.
                                    boolean wantsLore = config.enableLore
                                        && sep != null && !sep.isEmpty()
                                        && text.contains(sep);
                                    
                                    if (wantsLore && !PermissionHelper.canUseLore(player)) {
                                        // Lore separator present but no permission — apply name only
                                        held.set(DataComponents.CUSTOM_NAME, TextFormatter.formatName(TextFormatter.extractName(text)));
                                    } else if (wantsLore) {
                                        // The name from parseLore is formatted as a custom name.
                                        // LORE is replaced only when hasLore() is true, so
                                        // otherwise any lore the item already has stays.
                                        TextFormatter.LoreResult result = TextFormatter.parseLore(text);
                                        held.set(DataComponents.CUSTOM_NAME, TextFormatter.formatName(result.name()));
                                        if (result.hasLore()) {
                                            held.set(DataComponents.LORE, new ItemLore(result.loreLines()));
                                        }
                                    } else {
                                        // No separator in text (or lore disabled) — treat entire string as name
                                        held.set(DataComponents.CUSTOM_NAME, TextFormatter.formatName(text));
                                    }
                                    ctx.getSource().sendSuccess(() -> Component.literal("§aApplied formatting to held item."), false);
                                    // The reply does not say which branch ran, so a player without
                                    // lore permission gets the same success message after only the
                                    // name is set.
                                    return 1;
                                }
                                ctx.getSource().sendFailure(Component.literal("§cThis command can only be used by players."));
                                return 0;
                            })
                        )
                    )
                    .then(Commands.literal("addlore")
                        .requires(Permissions.require("colorfulanvils.command.addlore", 2))
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                Entity entity = ctx.getSource().getEntity();
                                if (entity instanceof ServerPlayer player) {
                                    ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
                                    if (held.isEmpty()) {
                                        ctx.getSource().sendFailure(Component.literal("§cYou must hold an item to add lore."));
                                        return 0;
                                    }
                                    if (!PermissionHelper.canUseLore(player)) {
                                        ctx.getSource().sendFailure(Component.literal("§cYou don't have permission to use lore."));
                                        return 0;
                                    }
                                    ColorfulAnvilsConfig config = ColorfulAnvilsConfig.get();
                                    // An item without a lore component yields ItemLore.EMPTY, so
                                    // the list starts empty instead of null. The lines are copied
                                    // into an ArrayList so the new line can be appended before a
                                    // fresh ItemLore is set back on the stack.
                                    ItemLore existing = held.getOrDefault(DataComponents.LORE, ItemLore.EMPTY);
                                    List<Component> lines = new ArrayList<>(existing.lines());
                                    // The cap counts existing lines. With maxLoreLines 10, an item
                                    // holding 9 lines accepts one more and reaches 10, while an
                                    // item holding 10 is refused and left unchanged.
                                    if (lines.size() >= config.maxLoreLines) {
                                        ctx.getSource().sendFailure(Component.literal(
                                            "§cThis item already has the maximum of " + config.maxLoreLines + " lore lines."));
                                        return 0;
                                    }
                                    String text = StringArgumentType.getString(ctx, "text");
                                    // Only the new line is formatted; the earlier lines are kept
                                    // exactly as stored on the item.
                                    lines.add(TextFormatter.formatLoreLine(text));
                                    held.set(DataComponents.LORE, new ItemLore(lines));
                                    ctx.getSource().sendSuccess(() -> Component.literal("§aAdded lore line to held item."), false);
                                    return 1;
                                }
                                ctx.getSource().sendFailure(Component.literal("§cThis command can only be used by players."));
                                return 0;
                            })
                        )
                    )
            );
        });
    }

    // Legacy color and format codes with their names.
    private static final String[][] COLOR_CODES = {
        {"0", "black"}, {"1", "dark_blue"}, {"2", "dark_green"}, {"3", "dark_aqua"},
        {"4", "dark_red"}, {"5", "dark_purple"}, {"6", "gold"}, {"7", "gray"},
        {"8", "dark_gray"}, {"9", "blue"}, {"a", "green"}, {"b", "aqua"},
        {"c", "red"}, {"d", "light_purple"}, {"e", "yellow"}, {"f", "white"}
    };

    /**
     * These are format codes by letter, each with the short name shown in the chart.
     * buildFormatRows puts three on a row, so these six make two rows.
     */
    private static final String[][] FORMAT_CODES = {
        {"l", "bold"}, {"o", "italic"}, {"n", "underline"},
        {"m", "strike"}, {"r", "reset"}, {"k", "magic"}
    };

    /**
     * Dark gray (§8) with strikethrough (§m) over 50 spaces draws a horizontal rule, which
     * sendColors sends once at the top of the chart.
     */
    private static final String CHART_RULE = "§8§m" + " ".repeat(50);
    /**
     * This is the number of color entries per row; with 16 codes and 2 columns, buildColorRows
     * produces 8 rows.
     */
    private static final int COLOR_COLUMNS = 2;

    /**
     * Sends a formatting reference: each color code shows its color as a swatch.
     * Sections follow the config toggles, so disabled families are hidden here too.
     * The lore section only appears while lore is enabled.
     */
    private static void sendColors(CommandSourceStack src) {
        // The config is read once per call, so every section of one chart reflects the same
        // settings.
        ColorfulAnvilsConfig config = ColorfulAnvilsConfig.get();

        src.sendSuccess(() -> Component.literal(CHART_RULE), false);
        src.sendSuccess(() -> Component.literal(
            "§6§lColorful Anvils §8» §7formatting reference"), false);

        if (config.enableColors) {
            src.sendSuccess(() -> Component.literal(
                "§e§lCOLORS §r§8» put the code before your text"), false);
            for (String line : buildColorRows()) {
                src.sendSuccess(() -> Component.literal(line), false);
            }
        }

        if (config.enableFormatting) {
            src.sendSuccess(() -> Component.literal("§e§lSTYLES"), false);
            for (String line : buildFormatRows()) {
                src.sendSuccess(() -> Component.literal(line), false);
            }
        }

        // The combined header is shown once when at least one of the three tag families is on;
        // each enabled family then adds its own example line.
        boolean anyTag = config.enableHexColors || config.enableRainbow || config.enableGradient;
        if (anyTag) {
            src.sendSuccess(() -> Component.literal("§e§lHEX §r§8& §e§lTAGS"), false);
        }
        if (config.enableHexColors) {
            // Each example pairs the raw syntax with the same sample passed through
            // TextFormatter.format, so the chart shows what the formatter currently produces.
            src.sendSuccess(() -> Component.literal("§8 » §f&#RRGGBB §8or §f&#RGB §8» ")
                .append(TextFormatter.format("&#ff8800like this")), false);
        }
        if (config.enableRainbow) {
            src.sendSuccess(() -> Component.literal("§8 » §f<rainbow>text</rainbow> §8» ")
                .append(TextFormatter.format("<rainbow>like this</rainbow>")), false);
        }
        if (config.enableGradient) {
            src.sendSuccess(() -> Component.literal("§8 » §f<gradient:#ff0000:#00ff00>text</gradient> §8» ")
                .append(TextFormatter.format("<gradient:#ff0000:#00ff00>like this</gradient>")), false);
        }

        if (config.enableLore) {
            String sep = config.loreSeparator;
            src.sendSuccess(() -> Component.literal(
                "§e§lLORE §r§8» max " + config.maxLoreLines
                + " lines · §7&&§8 shows a code literally"), false);
            // The example is built from the configured separator, so a changed loreSeparator
            // appears in this sample line.
            src.sendSuccess(() -> Component.literal(
                "§8 » §fName§e" + sep + "§fFirst line§e" + sep + "§fSecond line"), false);
        }
    }

    /** Lays the 16 codes out in {@link #COLOR_COLUMNS} columns: a swatch, the code, its name. */
    private static List<String> buildColorRows() {
        // The first pass finds the longest name in each column. Column 0 holds the even indices,
        // where the longest is "dark_green" (10), and column 1 holds the odd indices, where it is
        // "light_purple" (12).
        int cols = COLOR_COLUMNS;
        int[] width = new int[cols];
        for (int i = 0; i < COLOR_CODES.length; i++) {
            int c = i % cols;
            width[c] = Math.max(width[c], COLOR_CODES[i][1].length());
        }

        List<String> rows = new ArrayList<>();
        // Each row takes cols consecutive entries. The inner bound i + c < length ends a short
        // final row early if the number of codes is not a multiple of cols.
        for (int i = 0; i < COLOR_CODES.length; i += cols) {
            StringBuilder row = new StringBuilder("§8 ");
            for (int c = 0; c < cols && i + c < COLOR_CODES.length; c++) {
                String code = COLOR_CODES[i + c][0];
                String name = COLOR_CODES[i + c][1];

                // Each entry is a block glyph drawn in its own color, then the code as it is typed
                // with &, then the name in gray.
                row.append("§").append(code).append('█')
                   .append(" §f&").append(code)
                   .append(" §7").append(name);

                // Pad into the next column, but never after the last entry on a row.
                if (c < cols - 1 && i + c + 1 < COLOR_CODES.length) {
                    // Padding fills the column to its widest name plus two spaces. "black" in
                    // column 0 gets 10 - 5 + 2 = 7 spaces and "dark_green" gets 2, so the second
                    // column starts at the same character count on every row.
                    row.append(" ".repeat(width[c] - name.length() + 2));
                }
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** Each style rendered in its own style, then reset so the rest of the line is clean. */
    private static List<String> buildFormatRows() {
        List<String> rows = new ArrayList<>();
        // Entries are separated by three spaces. The first row is bold, italic and underline, and
        // the second is strike, reset and magic.
        for (int i = 0; i < FORMAT_CODES.length; i += 3) {
            StringBuilder row = new StringBuilder("§8 ");
            for (int c = 0; c < 3 && i + c < FORMAT_CODES.length; c++) {
                if (c > 0) {
                    row.append("   ");
                }
                String code = FORMAT_CODES[i + c][0];
                // Gray comes before the style code because a legacy color code clears any earlier
                // style; the reverse order would draw the name plain gray.
                row.append("§f&").append(code)
                   .append(" §7§").append(code).append(FORMAT_CODES[i + c][1])
                   .append("§r");
            }
            rows.add(row.toString());
        }
        return rows;
    }
    
    /**
     * Every subcommand is listed whatever nodes the sender holds; the requires checks in the tree
     * still decide which ones run.
     */
    private static void sendHelp(CommandSourceStack src) {
        src.sendSuccess(() -> Component.literal("§6Colorful Anvils §7commands:"), false);
        src.sendSuccess(() -> Component.literal("§e/colorfulanvils colors §7- show every color and format code"), false);
        src.sendSuccess(() -> Component.literal("§e/colorfulanvils preview <text> §7- preview formatted text in chat"), false);
        src.sendSuccess(() -> Component.literal("§e/colorfulanvils clear §7- clear name and lore from held item"), false);
        src.sendSuccess(() -> Component.literal("§e/colorfulanvils apply <text> §7- format held item (supports name|lore)"), false);
        src.sendSuccess(() -> Component.literal("§e/colorfulanvils addlore <text> §7- append one lore line to held item"), false);
        src.sendSuccess(() -> Component.literal("§e/colorfulanvils reload §7- reload the config file"), false);
    }
}
