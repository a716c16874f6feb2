package com.cyledex.data_energistics.client.gui.terminal.rendering;

import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import org.joml.Matrix3f;
import org.jspecify.annotations.NullMarked;

/**
 * Collapses the depth of rendered item models to a thin layer and restores
 * the normal matrix afterwards to keep their shading uniform.
 */
@NullMarked
public final class TerminalResourceDepth {
    private TerminalResourceDepth() {
    }

    public static void flatten(GUIContext context) {
        // The normal matrix is copied before the z scale of 0.001 and written back afterwards, so
        // the squashed depth does not change how the model is lit.
        var normal = new Matrix3f(context.graphics.pose().last().normal());
        context.pose.scale(1, 1, 0.001F);
        context.graphics.pose().last().normal().set(normal);
    }

    public static void decorations(GUIContext context) {
        // Translating before flattening keeps this one-unit lift unscaled, so decorations stay in
        // front of the flattened item.
        context.pose.translate(0, 0, 1);
        flatten(context);
    }
}
