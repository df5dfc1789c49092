/*
 * Holds the mod's settings as public fields, which Gson reads from and writes to
 * colorfulanvils.json in the Fabric config directory, with one shared instance. load parses the
 * file, repairs an empty separator and a non-positive line cap, and writes the result back. get
 * loads lazily, and reload forces a reread. Other classes read fields through get() each time they
 * need them.
 */
package me.quareto.colorfulanvils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class ColorfulAnvilsConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("colorfulanvils.json");
    
    /**
     * This shared instance is null until the first get or load, and is briefly null again during
     * reload.
     */
    private static ColorfulAnvilsConfig INSTANCE;
    
    /**
     * These initializers double as defaults. Gson builds the object through the no-argument
     * constructor, so keys missing from the file keep these values.
     */
    public boolean enableColors = true;
    public boolean enableFormatting = true;
    public boolean enableHexColors = true;
    public boolean enableGradient = true;
    public boolean enableRainbow = true;
    public boolean enableLore = true;
    public String loreSeparator = "|";
    public int maxLoreLines = 10;
    public boolean stripNameItalic = false;
    
    public boolean usePermissions = false;
    public String usePermission = "colorfulanvils.use";
    public String lorePermission = "colorfulanvils.lore";
    public String gradientPermission = "colorfulanvils.gradient";
    public String rainbowPermission = "colorfulanvils.rainbow";
    
    public static ColorfulAnvilsConfig get() {
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }
    
    public static ColorfulAnvilsConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try {
                String json = Files.readString(CONFIG_PATH);
                INSTANCE = GSON.fromJson(json, ColorfulAnvilsConfig.class);
                // A blank file parses to null, which is handled by falling back to every default.
                if (INSTANCE == null) INSTANCE = new ColorfulAnvilsConfig();
                if (INSTANCE.loreSeparator == null || INSTANCE.loreSeparator.isEmpty()) {
                    INSTANCE.loreSeparator = "|";
                }
                if (INSTANCE.maxLoreLines <= 0) {
                    ColorfulAnvils.LOGGER.warn("maxLoreLines must be at least 1, resetting to 10");
                    INSTANCE.maxLoreLines = 10;
                }
                // Writing back stores the repaired values and adds any keys the file lacked.
                INSTANCE.save();
                return INSTANCE;
            } catch (Exception e) {
                ColorfulAnvils.LOGGER.warn("Failed to load config, using defaults", e);
                // The file is not written over, so the admin's settings stay there to be fixed.
                INSTANCE = new ColorfulAnvilsConfig();
                return INSTANCE;
            }
        }
        
        INSTANCE = new ColorfulAnvilsConfig();
        INSTANCE.save();
        return INSTANCE;
    }
    
    public static void reload() {
        INSTANCE = null;
        load();
    }
    
    public void save() {
        try {
            // The parent folder is created in case the config directory does not exist yet. A
            // failed write is only logged, so the settings already in memory still apply.
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(this));
        } catch (IOException e) {
            ColorfulAnvils.LOGGER.warn("Failed to save config", e);
        }
    }
}
