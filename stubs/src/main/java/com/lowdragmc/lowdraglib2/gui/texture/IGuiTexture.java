// Stand-in for LDLib2's IGuiTexture: something drawable in a UI, turned, moved and tinted by wrapping; nothing is drawn.
package com.lowdragmc.lowdraglib2.gui.texture;
import java.util.function.Supplier;

public interface IGuiTexture {
    /** Draws nothing. */
    IGuiTexture EMPTY = new IGuiTexture() {
    };

    default IGuiTexture rotate(float degrees) {
        return new TransformTexture(this, degrees, 0, 0, -1);
    }

    default IGuiTexture transform(int xOffset, int yOffset) {
        return new TransformTexture(this, 0, xOffset, yOffset, -1);
    }

    default IGuiTexture setColor(int color) {
        return new TransformTexture(this, 0, 0, 0, color);
    }

    /** A texture that is whichever the supplier gives each time it is drawn. */
    static IGuiTexture dynamic(Supplier<IGuiTexture> texture) {
        return new DynamicTexture(texture);
    }
}
