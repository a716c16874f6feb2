// Stand-in for LDLib2's ModularUI: a UI opened for a player. tick() sends "tick" to every element, as each frame and
// server tick does; onRemoved() sends "removed".
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.math.Size;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public final class ModularUI {
    private final UI ui;
    private final Player player;
    private @Nullable GuiEventListener widget;

    private ModularUI(UI ui, Player player) {
        this.ui = ui;
        this.player = player;
    }

    public static ModularUI of(UI ui, Player player) {
        return new ModularUI(ui, player);
    }

    public UI getUI() {
        return ui;
    }

    public Player getPlayer() {
        return player;
    }

    private Size size() {
        var window = Minecraft.getInstance().getWindow();
        return ui.sizer().apply(Size.of(window.getGuiScaledWidth(), window.getGuiScaledHeight()));
    }

    /** The UI's size for the current window, as its sizer gives it. */
    public float getWidth() {
        return size().getWidth();
    }

    public float getHeight() {
        return size().getHeight();
    }

    /** The UI is centred on the window. */
    public float getLeftPos() {
        return (Minecraft.getInstance().getWindow().getGuiScaledWidth() - getWidth()) / 2;
    }

    public float getTopPos() {
        return (Minecraft.getInstance().getWindow().getGuiScaledHeight() - getHeight()) / 2;
    }

    /** The widget that takes the screen's input for this UI. */
    public GuiEventListener getWidget() {
        if (widget == null) {
            widget = new GuiEventListener() {
                private boolean focused;

                @Override
                public void setFocused(boolean focused) {
                    this.focused = focused;
                }

                @Override
                public boolean isFocused() {
                    return focused;
                }
            };
        }
        return widget;
    }

    public void tick() {
        ui.root().fireTree("tick");
    }

    public void onRemoved() {
        ui.root().fireTree("removed");
    }
}
