// Stand-in for AE2's ConfirmableTextField: a text field that can be confirmed with Enter.
package appeng.client.gui.widgets;

import appeng.client.gui.style.ScreenStyle;

import net.minecraft.client.gui.Font;

public class ConfirmableTextField extends AETextField {
    public ConfirmableTextField(ScreenStyle style, Font fontRenderer, int xPos, int yPos, int width, int height) {
        super(style, fontRenderer, xPos, yPos, width, height);
    }
}
