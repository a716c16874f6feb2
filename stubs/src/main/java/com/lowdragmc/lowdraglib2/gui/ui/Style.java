// Stand-in for LDLib2's Style helpers: importantPipeline applies changes that stylesheets may not override.
package com.lowdragmc.lowdraglib2.gui.ui;

import java.util.function.Consumer;

public final class Style {
    private Style() {
    }

    public static <T> void importantPipeline(T target, Consumer<T> pipeline) {
        pipeline.accept(target);
    }
}
