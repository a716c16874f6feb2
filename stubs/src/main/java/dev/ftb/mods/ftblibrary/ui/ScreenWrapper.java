// Stand-in for FTB Library's ScreenWrapper: the vanilla screen that shows one of FTB's GUIs.
package dev.ftb.mods.ftblibrary.ui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ScreenWrapper extends Screen {
    private final BaseScreen wrappedGui;

    public ScreenWrapper(BaseScreen gui) {
        super(Component.empty());
        this.wrappedGui = gui;
    }

    public BaseScreen getGui() {
        return wrappedGui;
    }
}
