// Stand-in of fabric-permissions-api's Permissions (the library cannot be had here). It also holds
// the permission provider's values, which the server's perm command sets: a value set for the
// player's node wins; else require falls back to the op level and check to the default.
package me.lucko.fabric.api.permissions.v0;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;

public final class Permissions {
    private static final Map<Entity, Map<String, Boolean>> PROVIDER = new HashMap<>();

    private Permissions() {
    }

    /** The permission provider's part: sets the value of a node for an entity. */
    public static void set(Entity entity, String permission, boolean value) {
        PROVIDER.computeIfAbsent(entity, e -> new HashMap<>()).put(permission, value);
    }

    public static Predicate<CommandSourceStack> require(String permission, int defaultRequiredLevel) {
        return source -> {
            Boolean value = valueOf(source.getEntity(), permission);
            return value != null ? value : source.hasPermission(defaultRequiredLevel);
        };
    }

    public static boolean check(Entity entity, String permission, boolean defaultValue) {
        Boolean value = valueOf(entity, permission);
        return value != null ? value : defaultValue;
    }

    private static Boolean valueOf(Entity entity, String permission) {
        return PROVIDER.getOrDefault(entity, Map.of()).get(permission);
    }
}
