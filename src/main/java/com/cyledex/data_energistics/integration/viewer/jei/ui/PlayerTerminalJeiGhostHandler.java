/*
 * Offers the ghost targets of the terminal overlay on container screens as JEI drop targets, and
 * draws a preview of them while an ingredient is dragged. Both getTargetsTyped and preview first
 * convert the dragged value with resource. They then ask TerminalOverlayClient for the screen's
 * ghost targets and keep only those whose accepts passes. getTargetsTyped wraps each kept target
 * as a JEI Target that forwards drops back to TerminalOverlayClient.drop, while preview passes the
 * kept areas to JEI's ghost-drag renderer.
 */
package com.cyledex.data_energistics.integration.viewer.jei.ui;

import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.client.gui.OrderPackageGhostIngredient;
import com.cyledex.data_energistics.client.gui.terminal.TerminalOverlayUi;
import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.cyledex.data_energistics.integration.viewer.jei.ingredient.DataResourceJeiIngredient;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.function.Consumer;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.gui.ghost.GhostIngredientDrag;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class PlayerTerminalJeiGhostHandler<T extends AbstractContainerScreen<?>>
    implements IGhostIngredientHandler<T> {
  @Override
  public <I> ObjectList<Target<I>> getTargetsTyped(
      T screen, ITypedIngredient<I> ingredient, boolean doStart) {
    // The stack is converted once per drag, and every target built here drops that captured stack.
    GenericStack stack = resource(ingredient);
    ObjectList<Target<I>> targets = new ObjectArrayList<>();
    // An ingredient that cannot become a GenericStack gets no targets at all.
    if (stack == null) return targets;
    for (TerminalOverlayUi.GhostTarget target : TerminalOverlayClient.ghostTargets(screen)) {
      if (!target.accepts(stack)) continue;
      targets.add(new Target<>() {
        @Override
        public Rect2i getArea() {
          return target.area();
        }

        @Override
        public void accept(I dropped) {
          // The JEI value passed as dropped is ignored in favour of the stack captured at drag
          // time.
          TerminalOverlayClient.drop(screen, target, stack);
        }
      });
    }
    return targets;
  }

  /**
   * Previews the terminal overlay targets that accept the ingredient JEI is dragging.
   *
   * <p>Accepting targets are drawn through JEI's ghost-drag renderer. Nothing is drawn when no
   * target accepts the ingredient, unless a cursor renderer is given and the mouse is over the
   * overlay.
   */
  public static void preview(
      Screen screen,
      ITypedIngredient<?> ingredient,
      int mouseX,
      int mouseY,
      @Nullable Consumer<GuiGraphics> cursor) {
    GenericStack stack = resource(ingredient);
    ObjectList<Rect2i> areas = new ObjectArrayList<>();
    if (stack != null) {
      for (TerminalOverlayUi.GhostTarget target : TerminalOverlayClient.ghostTargets(screen)) {
        if (target.accepts(stack)) areas.add(target.area());
      }
    }
    // When a cursor renderer is given and the mouse is over the overlay, drawing still goes ahead
    // with an empty area list, so the cursor renderer is still invoked.
    if (areas.isEmpty()
        && (cursor == null || !TerminalOverlayClient.contains(screen, mouseX, mouseY))) return;
    TerminalOverlayClient.previewGhostDrag(
        screen, foreground -> GhostIngredientDrag.drawTargets(foreground, mouseX, mouseY, areas),
        cursor);
  }

  /**
   * Nothing to finish here, since each drop is completed inside its target's accept.
   */
  @Override
  public void onComplete() {
    // Drops are handled in each target's `accept`.
  }

  /**
   * DataResourceJeiIngredient values convert themselves; any other value goes through
   * OrderPackageGhostIngredient.toGenericStack, where a null result means nothing accepts it.
   */
  private static @Nullable GenericStack resource(ITypedIngredient<?> ingredient) {
    Object value = ingredient.getIngredient();
    return value instanceof DataResourceJeiIngredient data
        ? data.asGenericStack() : OrderPackageGhostIngredient.toGenericStack(value);
  }
}
