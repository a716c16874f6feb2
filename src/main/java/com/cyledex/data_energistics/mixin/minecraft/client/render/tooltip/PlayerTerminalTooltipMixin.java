/*
 * Lets TerminalTooltipRenderer take part in GuiGraphics tooltip rendering. The whole
 * renderTooltipInternal call is handed to TerminalTooltipRenderer.capture as an action. Inside
 * that call, the NeoForge pre-render tooltip event is fired through
 * TerminalTooltipRenderer.prepare. The shadowed tooltipStack field is shared by both paths, so the
 * action puts back the stack that was current when it was built.
 */
package com.cyledex.data_energistics.mixin.minecraft.client.render.tooltip;

import com.cyledex.data_energistics.client.terminal.rendering.TerminalTooltipRenderer;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

import org.jspecify.annotations.NullMarked;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@NullMarked
@Mixin(GuiGraphics.class)
public abstract class PlayerTerminalTooltipMixin {
    @Shadow
    private ItemStack tooltipStack;

    @WrapMethod(method = "renderTooltipInternal")
    private void dataEnergistics$captureTooltip(Font font, List<ClientTooltipComponent> components, int x, int y,
            ClientTooltipPositioner positioner, Operation<Void> original) {
        var graphics = (GuiGraphics) (Object) this;
        // Read now, because the action passed to capture may run after the field already holds
        // another tooltip's stack.
        var stack = tooltipStack;
        TerminalTooltipRenderer.capture(graphics,
                () -> {
                    var previous = tooltipStack;
                    tooltipStack = stack;
                    // The finally block restores the field even if rendering throws, so a later
                    // tooltip is not drawn against this stack.
                    try {
                        original.call(font, components, x, y, positioner);
                    } finally {
                        tooltipStack = previous;
                    }
                });
    }

    @WrapOperation(method = "renderTooltipInternal",
            at = @At(value = "INVOKE",
                    target = "Lnet/neoforged/neoforge/client/ClientHooks;onRenderTooltipPre(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/client/gui/GuiGraphics;IIIILjava/util/List;Lnet/minecraft/client/gui/Font;Lnet/minecraft/client/gui/screens/inventory/tooltip/ClientTooltipPositioner;)Lnet/neoforged/neoforge/client/event/RenderTooltipEvent$Pre;"))
    private RenderTooltipEvent.Pre dataEnergistics$deferAcceptedTooltip(ItemStack stack, GuiGraphics graphics, int x,
            int y, int screenWidth, int screenHeight, List<ClientTooltipComponent> components, Font font,
            ClientTooltipPositioner positioner, Operation<RenderTooltipEvent.Pre> original) {
        // The event firing is passed in as a supplier, so TerminalTooltipRenderer decides when it
        // runs. The event it returns is used in place of the original one.
        return TerminalTooltipRenderer.prepare(() -> original.call(
                stack, graphics, x, y, screenWidth, screenHeight, components, font, positioner));
    }
}
