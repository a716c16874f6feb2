// Stand-in for AE2's NumberEntryWidget: the amount field of AE2's number-entry screens (crafting amount, stock level).
// The stand-in holds only its text field; it has no buttons or number type.
package appeng.client.gui.widgets;

import appeng.client.gui.style.ScreenStyle;

import net.minecraft.client.Minecraft;

public class NumberEntryWidget {
    private final ConfirmableTextField textField;

    public NumberEntryWidget(ScreenStyle style) {
        this.textField = new ConfirmableTextField(style, Minecraft.getInstance().font, 0, 0, 0, 0);
    }
}
