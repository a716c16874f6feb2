// Stand-in for LDLib2's EMI plugin helpers: they make an element an EMI drag-and-drop target or a stack provider
// through its "renderDragHandler", "dropStackHandler" and "stackProvider" listeners. A drag or drop event carries the
// dragged ingredient in customData; a stack-provider event is answered there.
package com.lowdragmc.lowdraglib2.integration.xei.emi;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStackInteraction;

import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

public final class LDLibEMIPlugin {
    private LDLibEMIPlugin() {
    }

    public static void renderDragHandler(UIElement element, Predicate<EmiIngredient> accepts) {
        element.addEventListener("renderDragHandler", event -> {
            if (event.customData instanceof EmiIngredient ingredient && accepts.test(ingredient)) {
                event.hasHandler = true;
            }
        });
    }

    public static void dropStackHandler(UIElement element, Predicate<EmiIngredient> accepts, Consumer<EmiIngredient> onDrop) {
        element.addEventListener("dropStackHandler", event -> {
            if (event.customData instanceof EmiIngredient ingredient && accepts.test(ingredient)) {
                onDrop.accept(ingredient);
                event.hasHandler = true;
            }
        });
    }

    public static void stackProvider(UIElement element, Supplier<@Nullable EmiStackInteraction> provider) {
        element.addEventListener("stackProvider", event -> {
            if (event.customData == null) {
                event.customData = provider.get();
            }
        });
    }
}
