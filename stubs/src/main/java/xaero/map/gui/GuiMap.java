// Stand-in for Xaero's World Map's GuiMap: the full-screen world map.
package xaero.map.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GuiMap extends Screen {
    public GuiMap() {
        super(Component.empty());
    }
}
