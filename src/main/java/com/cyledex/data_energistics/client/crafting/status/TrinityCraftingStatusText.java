/*
 * Builds the text lines that describe one crafting status entry, either as a full tooltip or in a
 * compact form. lines picks the layout and appends the stored, held, crafting and scheduled
 * amounts. add skips amounts that are zero or below. format appends the key's unit symbol only in
 * full mode.
 */
package com.cyledex.data_energistics.client.crafting.status;

import appeng.api.client.AEKeyRendering;
import appeng.api.stacks.AEKey;
import appeng.core.localization.GuiText;

import com.cyledex.data_energistics.common.crafting.trinity.status.TrinityCraftingStatusEntry;
import com.cyledex.data_energistics.common.crafting.trinity.status.TrinityStatusAmount;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.network.chat.Component;

public final class TrinityCraftingStatusText {

    private TrinityCraftingStatusText() {
    }

    public static ObjectList<Component> lines(TrinityCraftingStatusEntry entry,
                                              boolean tooltip) {
        AEKey key = entry.getWhat();
        // Tooltip mode starts from the key's own tooltip. Compact mode starts empty, sized for its
        // largest output of three lines: stored (or stored-and-held), crafting and scheduled.
        ObjectList<Component> lines = tooltip
                ? new ObjectArrayList<>(AEKeyRendering.getTooltip(key))
                : new ObjectArrayList<>(3);
        // Compact mode merges stored and held into one line. For example, stored 64, held 8,
        // nothing crafting and 16 scheduled yields the merged line plus a Scheduled line.
        if (!tooltip && entry.resident().amount() > 0L) {
            lines.add(Component.translatable(
                    "gui.data_energistics.reusable_status.stored_and_held",
                    entry.stored().text(),
                    entry.resident().text()));
        } else {
            add(lines, GuiText.FromStorage, key, entry.stored(), tooltip);
            if (entry.resident().amount() > 0L) {
                lines.add(Component.translatable(
                        "gui.data_energistics.reusable_status.held_material",
                        format(key, entry.resident(), true)));
            }
        }
        add(lines, GuiText.Crafting, key, entry.active(), tooltip);
        add(lines, GuiText.Scheduled, key, entry.pending(), tooltip);
        return lines;
    }

    private static void add(ObjectList<Component> lines, GuiText label,
                            AEKey key,
                            TrinityStatusAmount amount,
                            boolean full) {
        if (amount.amount() > 0L) {
            lines.add(label.text(format(key, amount, full)));
        }
    }

    private static String format(AEKey key,
                                 TrinityStatusAmount amount,
                                 boolean full) {
        if (!full) {
            return amount.text();
        }
        String unit = key.getUnitSymbol();
        // A null unit symbol leaves the amount text bare. Otherwise a single space separates the
        // text from the unit.
        return unit == null ? amount.text() : amount.text() + " " + unit;
    }
}
