/*
 * Draws the blank-pattern slot of a pattern encoding terminal, and handles clicks on it, when the
 * menu backs that slot with network storage. Both render and click first ask proxy whether the
 * slot qualifies, and return false otherwise so the caller falls back to its normal handling. find
 * picks the grid entry for blank patterns. That entry supplies the network amount label, the "+"
 * marker for craftable or requestable stock, and the pick-item autocraft.
 */
package com.cyledex.data_energistics.client.screen.patternencoding;

import appeng.api.stacks.AEItemKey;
import appeng.client.gui.Icon;
import appeng.client.gui.me.common.StackSizeRenderer;
import appeng.core.definitions.AEItems;
import appeng.helpers.InventoryAction;
import appeng.menu.SlotSemantics;
import appeng.menu.me.common.GridInventoryEntry;
import appeng.menu.me.items.PatternEncodingTermMenu;
import appeng.util.ReadableNumberConverter;

import com.cyledex.data_energistics.common.menu.patternencoding.BlankPatternProxyMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.Nullable;

public final class NetworkBlankPatternSlot {
    private NetworkBlankPatternSlot() {
    }

    public static boolean render(final PatternEncodingTermMenu menu, final Slot slot,
            final Iterable<GridInventoryEntry> entries, final Font font, final GuiGraphics guiGraphics) {
        // False means the slot is not network-backed, so the caller draws it the usual way.
        if (proxy(menu, slot) == null) return false;
        final GridInventoryEntry entry = find(entries);
        final long network = entry == null ? 0 : entry.getStoredAmount();
        // Network stock takes precedence; otherwise the slot's own count is shown if it holds
        // blank patterns. Example: with 0 in the network and 5 blank patterns in the slot, visible
        // is 5; if the slot holds another item, visible is 0.
        final long visible = network > 0 ? network
                : AEItems.BLANK_PATTERN.is(slot.getItem()) ? slot.getItem().getCount() : 0;
        if (slot.getItem().isEmpty() && visible == 0) {
            Icon.BACKGROUND_ENCODED_PATTERN.getBlitter()
                    .dest(slot.x, slot.y)
                    .blit(guiGraphics);
        } else {
            final var item = slot.getItem();
            // A one-item copy keeps the stack's own count from showing, since the amount comes
            // from the size label below; an empty slot with network stock shows a blank pattern
            // icon.
            final var stack = item.isEmpty() ? AEItems.BLANK_PATTERN.stack() : item.copyWithCount(1);
            guiGraphics.renderItem(stack, slot.x, slot.y);
            guiGraphics.renderItemDecorations(font, stack, slot.x, slot.y, "");
        }
        if (visible > 0) {
            StackSizeRenderer.renderSizeLabel(guiGraphics, font, slot.x, slot.y,
                    ReadableNumberConverter.format(visible, 4));
        }
        // The "+" is lifted 100 units in z so it draws above the item. The pose push and pop sit
        // in try/finally so the matrix stack is restored even if rendering throws.
        if (entry != null && (entry.isCraftable() || entry.getRequestableAmount() > 0)) {
            guiGraphics.pose().pushPose();
            try {
                guiGraphics.pose().translate(0, 0, 100);
                StackSizeRenderer.renderSizeLabel(guiGraphics, font, slot.x - 11, slot.y - 11, "+", false);
            } finally {
                guiGraphics.pose().popPose();
            }
        }
        return true;
    }

    public static boolean click(final PatternEncodingTermMenu menu, @Nullable final Slot slot,
            final Iterable<GridInventoryEntry> entries, final int button) {
        final BlankPatternProxyMenu proxy = proxy(menu, slot);
        if (proxy == null) return false;
        // Left and right clicks pick up patterns when the cursor is empty and deposit them when it
        // carries blank patterns; true is passed for a right click. A cursor holding anything else
        // returns false so the click falls through.
        if (button == 0 || button == 1) {
            if (menu.getCarried().isEmpty()) {
                proxy.data_energistics$pickupBlankPatterns(button == 1);
            } else if (AEItems.BLANK_PATTERN.is(menu.getCarried())) {
                proxy.data_energistics$depositCarriedBlankPatterns(button == 1);
            } else {
                return false;
            }
            return true;
        }
        // The pick-item mouse binding requests an autocraft, but only when the network entry
        // reports blank patterns as craftable.
        if (Minecraft.getInstance().options.keyPickItem.matchesMouse(button)) {
            final GridInventoryEntry entry = find(entries);
            if (entry != null && entry.isCraftable()) {
                menu.handleInteraction(entry.getSerial(), InventoryAction.AUTO_CRAFT);
                return true;
            }
        }
        return false;
    }

    private static @Nullable BlankPatternProxyMenu proxy(final PatternEncodingTermMenu menu,
            @Nullable final Slot slot) {
        // Yields null for a null slot, for a slot that is not the blank-pattern slot, or for a
        // menu that does not opt into the network-backed slot.
        return slot != null
                && menu.getSlotSemantic(slot) == SlotSemantics.BLANK_PATTERN
                && menu instanceof BlankPatternProxyMenu proxy
                && proxy.data_energistics$usesNetworkBackedBlankPatternSlot() ? proxy : null;
    }

    private static @Nullable GridInventoryEntry find(final Iterable<GridInventoryEntry> entries) {
        final AEItemKey blank = AEItemKey.of(AEItems.BLANK_PATTERN);
        // Keeps the first matching entry that is not meaningful as the fallback. Example: entries
        // [A non-meaningful, B meaningful] return B; [A] alone returns A; no match returns null.
        GridInventoryEntry emptyCell = null;
        for (final var entry : entries) {
            if (!blank.equals(entry.getWhat())) continue;
            // Prefer a meaningful entry; otherwise fall back to the first matching one.
            if (entry.isMeaningful()) return entry;
            if (emptyCell == null) emptyCell = entry;
        }
        return emptyCell;
    }
}
