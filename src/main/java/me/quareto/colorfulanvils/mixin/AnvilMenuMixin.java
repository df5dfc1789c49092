/*
 * Lets anvil renames carry formatting markup: the menu keeps a plain name while the output item
 * gets the formatted name and, optionally, lore. The setItemName hook records the raw text in
 * colorfulanvils$originalName, stores a stripped copy in itemName, and reruns createResult. The
 * createResult hook then reads and clears that field, removes markup the player lacks permission
 * for, and writes the custom name and lore to the output stack.
 */
package me.quareto.colorfulanvils.mixin;

import me.quareto.colorfulanvils.ColorfulAnvilsConfig;
import me.quareto.colorfulanvils.PermissionHelper;
import me.quareto.colorfulanvils.TextFormatter;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AnvilMenu.class)
public abstract class AnvilMenuMixin extends AbstractContainerMenu {

    @Shadow
    private String itemName;

    @Unique
    private String colorfulanvils$originalName;

    /**
     * Only satisfies the superclass; the target menu's own constructor is the one that runs.
     */
    protected AnvilMenuMixin() {
        super(null, 0);
    }

    @Inject(method = "setItemName", at = @At("HEAD"), cancellable = true)
    private void colorfulanvils$handleSetName(String name, CallbackInfoReturnable<Boolean> cir) {
        // Saved before any checks, so the raw markup reaches the createResult hook called below.
        colorfulanvils$originalName = name;

        // Store the name without formatting codes; the raw name is kept for formatting
        String sanitized = ChatFormatting.stripFormatting(name);
        if (sanitized == null) sanitized = "";

        // Over-long names are rejected with false, leaving itemName and the current result
        // untouched.
        if (sanitized.length() > 32767) {
            cir.setReturnValue(false);
            return;
        }

        this.itemName = sanitized;
        ((AnvilMenu)(Object)this).createResult();
        // Setting a return value cancels the original setItemName, so this hook does its whole
        // job.
        cir.setReturnValue(true);
    }

    @Inject(method = "createResult", at = @At("RETURN"))
    private void colorfulanvils$applyFormatting(CallbackInfo ci) {
        // Index 2 is the anvil's result slot.
        Slot outputSlot = this.slots.get(2);
        ItemStack output = outputSlot.getItem();

        if (output.isEmpty()) return;

        String nameToFormat = colorfulanvils$originalName;
        // When createResult runs without a fresh rename, the stored stripped name is used instead.
        if (nameToFormat == null || nameToFormat.isEmpty()) {
            nameToFormat = itemName;
        }

        if (nameToFormat == null || nameToFormat.isEmpty()) {
            colorfulanvils$originalName = null;
            return;
        }

        // Cleared so a later createResult cannot reapply a stale raw name.
        colorfulanvils$originalName = null;

        if (!TextFormatter.hasFormatting(nameToFormat)) return;

        // Get config for lore settings
        ColorfulAnvilsConfig config = ColorfulAnvilsConfig.get();

        // Permission checks
        Player player = colorfulanvils$getPlayer();
        // Permission checks apply only to server players; with no player found, all formatting is
        // allowed.
        if (player instanceof ServerPlayer serverPlayer) {
            if (!PermissionHelper.canUseFormatting(serverPlayer)) return;
            if (!PermissionHelper.canUseGradient(serverPlayer)) {
                // Removes opening and closing tags with their arguments, so
                // "<gradient:red:blue>Sword</gradient>" becomes "Sword".
                nameToFormat = nameToFormat.replaceAll("</?gradient[^>]*>", "");
            }
            if (!PermissionHelper.canUseRainbow(serverPlayer)) {
                nameToFormat = nameToFormat.replaceAll("</?rainbow[^>]*>", "");
            }
        }

        // Check if lore parsing is enabled and applicable
        String sep = config.loreSeparator;
        // Without lore enabled, a non-empty separator, and that separator in the text, the whole
        // text becomes the name.
        if (!config.enableLore || sep == null || sep.isEmpty() || !nameToFormat.contains(sep)) {
            output.set(DataComponents.CUSTOM_NAME, TextFormatter.formatName(nameToFormat));
            return;
        }

        // Check if player can use lore
        if (player instanceof ServerPlayer sp && !PermissionHelper.canUseLore(sp)) {
            // Players without lore permission get only the name part, with the lore text dropped.
            output.set(DataComponents.CUSTOM_NAME, TextFormatter.formatName(TextFormatter.extractName(nameToFormat)));
            return;
        }

        // Parse and apply
        TextFormatter.LoreResult result = TextFormatter.parseLore(nameToFormat);
        output.set(DataComponents.CUSTOM_NAME, TextFormatter.formatName(result.name()));
        // A lore component is written only when parsing produced lore lines.
        if (result.hasLore()) {
            output.set(DataComponents.LORE, new ItemLore(result.loreLines()));
        }
    }

    @Unique
    private Player colorfulanvils$getPlayer() {
        // The player is found through the first slot backed by a player Inventory.
        for (Slot slot : this.slots) {
            if (slot.container instanceof Inventory playerInv) {
                return playerInv.player;
            }
        }
        return null;
    }
}
