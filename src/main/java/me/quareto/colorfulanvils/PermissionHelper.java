/*
 * Answers each feature check by looking up a node name from the config and asking the Permissions
 * API about it. The node names and the usePermissions switch are read on every call, so a config
 * reload changes the checks without a restart.
 */
package me.quareto.colorfulanvils;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.server.level.ServerPlayer;

/**
 * Permission checks through the Fabric Permissions API.
 * Everything is allowed while permissions are disabled in the config.
 */
public class PermissionHelper {
    
    private static boolean check(ServerPlayer player, String permission) {
        ColorfulAnvilsConfig config = ColorfulAnvilsConfig.get();
        if (!config.usePermissions) return true;
        
        try {
            // The third argument lets a player with no value set for the node pass, and any
            // exception from the lookup also counts as allowed.
            return Permissions.check(player, permission, true);
        } catch (Exception e) {
            return true;
        }
    }
    
    public static boolean canUseFormatting(ServerPlayer player) {
        return check(player, ColorfulAnvilsConfig.get().usePermission);
    }
    
    public static boolean canUseLore(ServerPlayer player) {
        return check(player, ColorfulAnvilsConfig.get().lorePermission);
    }
    
    public static boolean canUseGradient(ServerPlayer player) {
        return check(player, ColorfulAnvilsConfig.get().gradientPermission);
    }
    
    public static boolean canUseRainbow(ServerPlayer player) {
        return check(player, ColorfulAnvilsConfig.get().rainbowPermission);
    }
}
