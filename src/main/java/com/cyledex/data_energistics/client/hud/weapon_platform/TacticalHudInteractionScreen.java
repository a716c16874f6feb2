/*
 * A screen whose only content is the tactical HUD widget taken from TacticalHudLayer. Rendering
 * and every mouse event are handed to that widget, and its return value tells the screen whether
 * the event was used. Keyboard input is left to Screen, so its default key handling still applies.
 */
package com.cyledex.data_energistics.client.hud.weapon_platform;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Non-pausing screen that shows the tactical HUD in interactive mode and routes the mouse to it,
 * so modules can be dragged, the toolbar used and the appearance editor opened. While it is open,
 * TacticalHudLayer hides its own layer and draws through this screen instead.
 */
public final class TacticalHudInteractionScreen extends Screen {
    public TacticalHudInteractionScreen() {
        // The title is the drag hint text.
        super(Component.translatable("hud.data_energistics.weapon_platform.drag_hint"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Screen's own render is not called, so no background or Screen widgets are drawn; the
        // widget is fetched on every call rather than cached.
        TacticalHudLayer.interactiveUi().getWidget().render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return TacticalHudLayer.interactiveUi().getWidget().mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return TacticalHudLayer.interactiveUi().getWidget().mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return TacticalHudLayer.interactiveUi().getWidget().mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return TacticalHudLayer.interactiveUi().getWidget().mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running in single player while the HUD is edited.
        return false;
    }
}
