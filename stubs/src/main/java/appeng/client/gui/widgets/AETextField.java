// Stand-in for AE2's AETextField: an EditBox laid out by an AE2 screen style; nothing is drawn.
package appeng.client.gui.widgets;

import appeng.client.gui.style.ScreenStyle;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class AETextField extends EditBox {
    public AETextField(ScreenStyle style, Font fontRenderer, int xPos, int yPos, int width, int height) {
        super(fontRenderer, xPos, yPos, width, height, Component.empty());
    }
}
