/*
 * Lets EMI drag ingredients onto the terminal overlay's ghost targets on any screen. On a drop,
 * the first target under the cursor that accepts one of the ingredient's alternatives receives
 * that stack. While dragging, every target that could accept some alternative is highlighted and
 * the dragged ingredient is drawn under the cursor through the overlay's preview.
 */
package com.cyledex.data_energistics.integration.viewer.emi.ui;

import appeng.api.stacks.GenericStack;
import appeng.integration.modules.emi.EmiStackHelper;

import com.cyledex.data_energistics.client.gui.terminal.TerminalOverlayUi;
import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;

import dev.emi.emi.api.EmiDragDropHandler;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class PlayerTerminalEmiDragHandler implements EmiDragDropHandler<Screen> {
    @Override
    public boolean dropStack(Screen screen, EmiIngredient ingredient, int x, int y) {
        // Targets are tried in order, and then alternatives in EMI's order within each target. The
        // first target containing the point that accepts a convertible alternative wins.
        for (var target : TerminalOverlayClient.ghostTargets(screen)) {
            if (!target.area().contains(x, y)) {
                continue;
            }
            for (EmiStack candidate : ingredient.getEmiStacks()) {
                var stack = EmiStackHelper.toGenericStack(candidate);
                if (stack != null && target.accepts(stack)) {
                    TerminalOverlayClient.drop(screen, target, stack);
                    // Stops after the first successful drop, so at most one stack is delivered per
                    // drag.
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void render(Screen screen, EmiIngredient dragged, GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // Collects only the alternatives that convert to generic stacks; these decide which
        // targets light up.
        ObjectList<GenericStack> candidates = new ObjectArrayList<>();
        for (EmiStack ingredient : dragged.getEmiStacks()) {
            var stack = EmiStackHelper.toGenericStack(ingredient);
            if (stack != null) {
                candidates.add(stack);
            }
        }
        ObjectList<TerminalOverlayUi.GhostTarget> targets = new ObjectArrayList<>(TerminalOverlayClient.ghostTargets(screen));
        // Keeps only targets that accept at least one candidate. With no candidates, every target
        // is removed.
        targets.removeIf(target -> candidates.stream().noneMatch(target::accepts));
        // Nothing is drawn unless some target is highlighted or the mouse is over the overlay.
        if (targets.isEmpty() && !TerminalOverlayClient.contains(screen, mouseX, mouseY)) {
            return;
        }
        // The first callback fills each remaining target area with translucent green (ARGB alpha
        // 0x88). The second draws the dragged ingredient shifted by 8 pixels so the 16-pixel icon
        // centres on the cursor.
        TerminalOverlayClient.previewGhostDrag(screen, foreground -> {
            for (var target : targets) {
                var area = target.area();
                foreground.fill(area.getX(), area.getY(), area.getX() + area.getWidth(), area.getY() + area.getHeight(), 0x8822BB33);
            }
        }, foreground -> dragged.render(foreground, mouseX - 8, mouseY - 8, delta, 1));
    }
}
