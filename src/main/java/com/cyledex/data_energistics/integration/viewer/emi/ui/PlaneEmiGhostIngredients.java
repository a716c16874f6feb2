/*
 * Replaces the EMI hooks of a lowdraglib ItemSlot so the slot acts as a ghost filter. Dragging is
 * accepted only for EMI stacks that convert to an AE generic stack. Dropping stores the key's
 * display or filter form, and hovering hands the slot's content back to EMI as one unit of that
 * key.
 */
package com.cyledex.data_energistics.integration.viewer.emi.ui;

import appeng.api.stacks.GenericStack;
import appeng.integration.modules.emi.EmiStackHelper;

import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.integration.xei.emi.LDLibEMIPlugin;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.stack.EmiStackInteraction;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PlaneEmiGhostIngredients {
    private PlaneEmiGhostIngredients() {}

    public static void attach(ItemSlot slot) {
        // Listeners already bound to these three events are removed first, so the handlers
        // registered below replace earlier ones instead of running alongside them.
        for (var event : new String[]{"stackProvider", "renderDragHandler", "dropStackHandler"}) {
            for (var listener : slot.getBubbleListeners(event)) {
                slot.removeEventListener(event, listener);
            }
        }
        LDLibEMIPlugin.renderDragHandler(slot, PlaneEmiGhostIngredients::accepts);
        LDLibEMIPlugin.dropStackHandler(slot, PlaneEmiGhostIngredients::accepts, ingredient -> {
            // Only the key is kept; the dragged amount is discarded when the slot value is set.
            var resource = EmiStackHelper.toGenericStack((EmiStack) ingredient);
            if (resource != null) {
                slot.setValue(resource.what().wrapForDisplayOrFilter());
            }
        });
        LDLibEMIPlugin.stackProvider(slot, () -> {
            // A slot whose content does not convert yields no EMI stack. Otherwise the amount is
            // reset to getAmountPerUnit of the key, whatever the slot count is.
            var resource = GenericStack.fromItemStack(slot.getValue());
            return resource == null
                    ? null
                    : new EmiStackInteraction(EmiStackHelper.toEmiStack(new GenericStack(resource.what(), resource.what().getAmountPerUnit())), null, false);
        });
    }

    private static boolean accepts(EmiIngredient ingredient) {
        return ingredient instanceof EmiStack stack && EmiStackHelper.toGenericStack(stack) != null;
    }
}
