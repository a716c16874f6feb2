/*
 * Wraps the decoration call that AbstractContainerScreen makes when it draws slot contents and the
 * item on the cursor. In the ripper-reassembler and integrated-charger screens, stacks of 100 or
 * more get their count drawn by GenericStackDisplayHelper as a formatted small overlay. Smaller
 * stacks, and every other screen, pass straight through to the original call.
 */
package com.cyledex.data_energistics.mixin.minecraft.client.render.machine;

import com.cyledex.data_energistics.client.gui.GenericStackDisplayHelper;
import com.cyledex.data_energistics.client.screen.machine.DataIntegratedChargerScreen;
import com.cyledex.data_energistics.client.screen.machine.DataRipperReassemblerScreen;
import com.cyledex.data_energistics.util.FormattingUtils;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Draws large stack counts in machine screens as a formatted small overlay. */
@NullMarked
@Mixin(AbstractContainerScreen.class)
public abstract class MachineStackCountMixin {
    @WrapOperation(method = {"renderSlotContents", "renderFloatingItem"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;renderItemDecorations(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;IILjava/lang/String;)V"))
    private void dataEnergistics$formatMachineCount(GuiGraphics graphics, Font font, ItemStack stack, int x, int y,
            @Nullable String text, Operation<Void> original) {
        // The mixin class is not a subtype of the screen classes at compile time, so `this` is
        // cast through Object before the instanceof checks.
        if (stack.getCount() < 100 || !(((Object) this) instanceof DataRipperReassemblerScreen
                || ((Object) this) instanceof DataIntegratedChargerScreen)) {
            original.call(graphics, font, stack, x, y, text);
            return;
        }
        // An empty string keeps the other decorations but gives vanilla no count text to draw
        // under the overlay.
        original.call(graphics, font, stack, x, y, "");
        var formatted = FormattingUtils.format(stack.getCount());
        // With no label, the overlay shows the formatted count alone. With a label, such as "1500"
        // for a stack of 1500, the raw digits inside it are swapped for FormattingUtils' form of
        // 1500, and the rest of the label is kept.
        GenericStackDisplayHelper.renderSmallOverlay(
                graphics, x, y, text == null ? formatted : text.replace(Integer.toString(stack.getCount()), formatted));
    }
}
