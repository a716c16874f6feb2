/*
 * Holds at most one client-built Scene as its child, swapping out the old one on each attach.
 */
package com.cyledex.data_energistics.common.gui.multiblock.preview.scene;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Scene;

import org.jspecify.annotations.Nullable;

/**
 * Structure preview scene element
 *
 * <p>Common-side slot for a 3D structure preview. The UI is built on both sides, but only the
 * client has a scene to show, which it attaches here; on the server the element stays empty.</p>
 */
public class StructurePreviewSceneElement extends UIElement {
    private @Nullable Scene scene;

    /**
     * Replaces any scene attached before.
     */
    public void attachClientScene(Scene scene) {
        // The old scene is removed first so two scenes never sit side by side.
        if (this.scene != null) {
            removeChild(this.scene);
        }
        this.scene = scene;
        addChild(scene);
    }
}
