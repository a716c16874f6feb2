/*
 * Handles the stow hotkey on container screens: decides whether a key press stows the stack on the
 * cursor, a slot in the terminal overlay or the hovered inventory slot, and sends a "stow" request
 * carrying a tag. stow returns true when the key press is consumed. Focused text inputs, in the
 * overlay's UI or anywhere on the screen, take priority so that typing is never turned into a
 * stow.
 */
package com.cyledex.data_energistics.client.terminal.storage;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.client.Hotkeys;

import com.cyledex.data_energistics.client.gui.terminal.TerminalOverlayUi;
import com.cyledex.data_energistics.client.screen.patternencoding.PatternEncodingUploadClient;
import com.lowdragmc.lowdraglib2.gui.holder.IModularUIHolder;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.nbt.CompoundTag;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalStowInput {
    private TerminalStowInput() {
    }

    public static boolean matches(InputConstants.Key key) {
        // Looked up by name each call; when no such mapping is registered the key never matches.
        var stow = Hotkeys.getHotkeyMapping("ae2wtlib_stow");
        return stow != null && stow.mapping().isActiveAndMatches(key);
    }

    /**
     * Checks run in order: text focus in the overlay UI, player presence, text focus on the
     * screen, the carried stack, the overlay, the pattern encoding area, then the hovered slot.
     */
    public static boolean stow(AbstractContainerScreen<?> screen, TerminalOverlayUi overlay, ModularUI ui, double x,
            double y, BiConsumer<String, CompoundTag> request) {
        if (textInputFocused(ui))
            return false;
        var player = Minecraft.getInstance().player;
        if (player == null)
            return false;
        var overlayHit = overlay.contains(x, y);
        // Outside the overlay, a focused text field on the screen keeps the key press.
        if (!overlayHit && (PatternEncodingUploadClient.textInputFocused(screen) || textInputFocused(screen))) {
            return false;
        }
        if (!screen.getMenu().getCarried().isEmpty()) {
            // An empty payload stows whatever the cursor holds.
            request.accept("stow", new CompoundTag());
            return true;
        }
        // The overlay decides on its own whether the slot under the cursor can be stowed.
        if (overlayHit)
            return overlay.stowSlot(x, y);

        // A press over the pattern encoding area is consumed without sending a request.
        if (PatternEncodingUploadClient.contains(screen, x, y)) {
            return true;
        }

        var slot = screen.getSlotUnderMouse();
        // Inactive, fake or locked slots and slots holding wrapped generic stacks cannot be
        // stowed.
        if (slot == null || !slot.isActive() || slot.isFake() || !slot.mayPickup(player)
                || GenericStack.isWrapped(slot.getItem()))
            return false;
        var key = AEItemKey.of(slot.getItem());
        if (key == null)
            return false;
        // Outside the creative screen the slot's menu index is sent as is.
        var menuSlot = slot.index;
        if (screen instanceof CreativeModeInventoryScreen) {
            // Creative slots are mapped back to the player's inventory menu.
            if (slot.container != player.getInventory())
                return false;
            var inventoryIndex = slot.getContainerSlot();
            // The lookup yields -1 when the player's inventory menu has no matching slot, which
            // cancels the stow.
            menuSlot = player.inventoryMenu.findSlot(slot.container, inventoryIndex)
                    .orElse(-1);
            if (menuSlot < 0)
                return false;
        }
        var tag = new CompoundTag();
        // Payload holds the menu slot and the item key, so the receiver gets both the slot and the
        // item it should hold.
        tag.putInt("slot", menuSlot);
        tag.put("key", key.toTagGeneric(player.registryAccess()));
        request.accept("stow", tag);
        return true;
    }

    /**
     * Searches recursively: a focused edit box, a modular UI holder whose focus lies in a text
     * field, or any child of a container handler counts.
     */
    private static boolean textInputFocused(GuiEventListener root) {
        if (root instanceof EditBox box && box.isFocused())
            return true;
        if (root instanceof IModularUIHolder holder && textInputFocused(holder.getModularUI()))
            return true;
        return root instanceof ContainerEventHandler parent
                && parent.children().stream().anyMatch(TerminalStowInput::textInputFocused);
    }

    private static boolean textInputFocused(@Nullable ModularUI ui) {
        // Walks up from the focused element through its parents, so focus inside a text field's
        // child elements also counts.
        for (var current = ui == null ? null : ui.getFocusedElement(); current != null; current = current
                .getParent())
            if (current instanceof TextField)
                return true;
        return false;
    }
}
