// Stand-in for Minecraft's ContainerEventHandler: a GUI element holding child elements, one of them focused.
package net.minecraft.client.gui.components.events;

import java.util.List;

import org.jspecify.annotations.Nullable;

public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> children();

    @Nullable GuiEventListener getFocused();

    void setFocused(@Nullable GuiEventListener focused);

    @Override
    default void setFocused(boolean focused) {
    }

    @Override
    default boolean isFocused() {
        return getFocused() != null;
    }
}
