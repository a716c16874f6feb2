/*
 * Accessor returning the ConfirmableTextField stored in NumberEntryWidget's textField field, for
 * code outside the widget that needs it.
 */
package com.cyledex.data_energistics.mixin.ae.ae2.client.crafting;

import appeng.client.gui.widgets.ConfirmableTextField;
import appeng.client.gui.widgets.NumberEntryWidget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(NumberEntryWidget.class)
public interface NumberEntryWidgetAccessor {
    @Accessor("textField")
    ConfirmableTextField dataEnergistics$textField();
}
