// Stand-in for Minecraft's GuiEventListener: a screen element that can take focus; no input reaches it here.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default void setFocused(boolean focused) {
    }
}
