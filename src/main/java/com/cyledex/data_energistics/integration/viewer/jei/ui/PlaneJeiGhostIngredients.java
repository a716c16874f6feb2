/*
 * Connects an ItemSlot to JEI in both directions. Dragged fluids can be dropped onto the slot and
 * are stored as display or filter items. The slot's contents can be clicked in JEI as either an
 * item or a fluid. Each clickable provider unwraps the slot value through GenericStack and returns
 * null unless the key is its own type, so for a given value only one provider can yield an
 * ingredient.
 */
package com.cyledex.data_energistics.integration.viewer.jei.ui;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;
import com.lowdragmc.lowdraglib2.integration.xei.jei.LDLibJEIPlugin;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.neoforge.NeoForgeTypes;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PlaneJeiGhostIngredients {
  private PlaneJeiGhostIngredients() {}

  // Replaces any clickable-ingredient listeners already on the slot, then registers a fluid ghost
  // target plus item and fluid clickable ingredients.
  public static void attach(ItemSlot slot) {
    // Old listeners are cleared before anything is registered, so the providers added below are
    // not themselves removed.
    for (UIEventListener listener : slot.getBubbleListeners("clickableIngredient")) {
      slot.removeEventListener("clickableIngredient", listener);
    }
    LDLibJEIPlugin.ghostIngredient(slot, NeoForgeTypes.FLUID_STACK,
        ingredient -> !ingredient.getIngredient().isEmpty(), fluid -> {
          AEFluidKey key = AEFluidKey.of(fluid);
          // A null key leaves the slot unchanged; otherwise the fluid is wrapped as an item, which
          // the providers below unwrap again.
          if (key != null) slot.setValue(key.wrapForDisplayOrFilter());
        });
    LDLibJEIPlugin.clickableIngredient(slot, () -> {
      GenericStack stack = GenericStack.fromItemStack(slot.getValue());
      // Returning null for wrapped fluids or non-generic items leaves the fluid provider below to
      // answer.
      if (stack == null || !(stack.what() instanceof AEItemKey key)) return null;
      return LDLibJEIPlugin.createTypedIngredient(VanillaTypes.ITEM_STACK, key.toStack())
          .orElse(null);
    });
    LDLibJEIPlugin.clickableIngredient(slot, () -> {
      GenericStack stack = GenericStack.fromItemStack(slot.getValue());
      if (stack == null || !(stack.what() instanceof AEFluidKey fluid)) return null;
      // The JEI fluid is built with a fixed amount of 1000, not with any amount held in the slot.
      return LDLibJEIPlugin.createTypedIngredient(NeoForgeTypes.FLUID_STACK, fluid.toStack(1000))
          .orElse(null);
    });
  }
}
