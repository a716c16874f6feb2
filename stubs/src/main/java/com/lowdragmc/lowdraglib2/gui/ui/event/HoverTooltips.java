// Stand-in for LDLib2's HoverTooltips: the tooltip an element shows while hovered.
package com.lowdragmc.lowdraglib2.gui.ui.event;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public record HoverTooltips(List<Component> tooltips, @Nullable Object tooltipComponent, @Nullable Object font, @Nullable Object extra) {
}
