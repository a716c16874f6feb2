// Stand-in for LDLib2's JEI plugin helpers: they turn an element into a JEI ghost-ingredient target or a source of
// clickable ingredients through its "ghostIngredient" and "clickableIngredient" listeners. A viewer event carries the
// dragged ingredient in customData; a clickable-ingredient event is answered there.
package com.lowdragmc.lowdraglib2.integration.xei.jei;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;

import org.jspecify.annotations.Nullable;

public final class LDLibJEIPlugin {
    private LDLibJEIPlugin() {
    }

    @SuppressWarnings("unchecked")
    public static <T> void ghostIngredient(UIElement element, IIngredientType<T> type, Predicate<ITypedIngredient<T>> accepts,
            Consumer<T> onDrop) {
        element.addEventListener("ghostIngredient", event -> {
            if (event.customData instanceof ITypedIngredient<?> ingredient && ingredient.getType() == type
                    && accepts.test((ITypedIngredient<T>) ingredient)) {
                onDrop.accept((T) ingredient.getIngredient());
                event.hasHandler = true;
            }
        });
    }

    public static void clickableIngredient(UIElement element, Supplier<? extends @Nullable ITypedIngredient<?>> ingredient) {
        element.addEventListener("clickableIngredient", event -> {
            if (event.customData == null) {
                event.customData = ingredient.get();
            }
        });
    }

    public static <T> Optional<ITypedIngredient<T>> createTypedIngredient(IIngredientType<T> type, T ingredient) {
        return Optional.of(new ITypedIngredient<>() {
            @Override
            public IIngredientType<T> getType() {
                return type;
            }

            @Override
            public T getIngredient() {
                return ingredient;
            }
        });
    }
}
