// Stand-in for EMI's EmiSearchWidget: EMI's search field.
package dev.emi.emi.screen.widget;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class EmiSearchWidget extends EditBox {
    public EmiSearchWidget(Object font, int x, int y, int width, int height) {
        super(font, x, y, width, height, Component.empty());
    }
}
