package me.quareto.colorfulanvils.mixin;

import java.util.regex.Pattern;

import me.quareto.colorfulanvils.ColorfulAnvilsConfig;
import me.quareto.colorfulanvils.PermissionHelper;
import me.quareto.colorfulanvils.TextFormatter;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1706;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1706.class)
public abstract class AnvilScreenHandlerMixin extends class_1703 {

    @Shadow private String field_7774;

    @Unique
    private String colorfulanvils$originalName;

    protected AnvilScreenHandlerMixin() {
        super(null, 0);
    }

    // Capture the unstripped name before it is stripped
    @Inject(method = "method_7625", at = @At("HEAD"), cancellable = true)
    private void colorfulanvils$handleSetName(String newItemName, CallbackInfoReturnable<Boolean> cir) {
        this.colorfulanvils$originalName = newItemName;
        String sanitized = class_124.method_539(newItemName);
        if (sanitized == null) {
            sanitized = "";
        }
        if (sanitized.length() > 32767) {
            cir.setReturnValue(false);
            return;
        }
        this.field_7774 = sanitized;
        ((class_1706) (Object) this).method_24928();
        cir.setReturnValue(true);
    }

    // Apply formatting to the output after vanilla builds it
    @Inject(method = "method_24928", at = @At("RETURN"))
    private void colorfulanvils$applyFormatting(CallbackInfo ci) {
        class_1735 outputSlot = this.field_7761.get(2);
        class_1799 output = outputSlot.method_7677();

        if (output.method_7960()) return;

        // Prefer the captured unstripped name over the stripped fallback
        String nameToFormat = this.colorfulanvils$originalName;

        if (nameToFormat == null || nameToFormat.isEmpty()) {
            nameToFormat = this.field_7774;
        }

        if (nameToFormat == null || nameToFormat.isEmpty()) {
            this.colorfulanvils$originalName = null;
            return;
        }

        this.colorfulanvils$originalName = null;

        // Check if text has formatting before applying
        if (!TextFormatter.hasFormatting(nameToFormat)) {
            output.method_57381(class_9334.field_49632);
            return;
        }

        ColorfulAnvilsConfig config = ColorfulAnvilsConfig.get();

        // Permission checks (only for server players)
        class_1657 player = colorfulanvils$getPlayer();
        if (player instanceof class_3222 serverPlayer) {
            if (!PermissionHelper.canUseFormatting(serverPlayer)) {
                return; // Don't modify at all, leave vanilla output as-is
            }
            // Strip tags that the player doesn't have permission for
            if (!PermissionHelper.canUseGradient(serverPlayer)) {
                nameToFormat = nameToFormat.replaceAll("</?gradient[^>]*>", "");
            }
            if (!PermissionHelper.canUseRainbow(serverPlayer)) {
                nameToFormat = nameToFormat.replaceAll("</?rainbow[^>]*>", "");
            }
        }

        // Lore is used only when enabled in the config and the separator is present
        String sep = config.loreSeparator;
        if (config.enableLore && sep != null && !sep.isEmpty() && nameToFormat.contains(sep)) {
            // Check lore permission for server players
            if (player instanceof class_3222 sp
                && !PermissionHelper.canUseLore(sp)) {
                // No lore permission: output only name part (before separator)
                String namePart = nameToFormat.split(Pattern.quote(sep))[0];
                class_2561 formattedName = TextFormatter.format(namePart);
                output.method_57379(class_9334.field_49631, formattedName);
                output.method_57381(class_9334.field_49632);
                return;
            }

            TextFormatter.LoreResult result = TextFormatter.parseLore(nameToFormat);
            // Set the formatted item name
            class_2561 formattedName = TextFormatter.format(result.name());
            output.method_57379(class_9334.field_49631, formattedName);

            // Set the lore
            if (result.hasLore()) {
                output.method_57379(class_9334.field_49632, new class_9290(result.loreLines()));
            } else {
                output.method_57381(class_9334.field_49632);
            }
        } else {
            // No lore separator — just format the whole string as the name
            class_2561 formattedName = TextFormatter.format(nameToFormat);
            output.method_57379(class_9334.field_49631, formattedName);
            output.method_57381(class_9334.field_49632);
        }
    }

    // Find the player through the slot list
    @Unique
    private class_1657 colorfulanvils$getPlayer() {
        for (class_1735 slot : this.field_7761) {
            if (slot.field_7871 instanceof class_1661 playerInv) {
                return playerInv.field_7546;
            }
        }
        return null;
    }
}
