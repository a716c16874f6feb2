// Stand-in for LDLib2's HoverTooltips: the tooltip lines (and optional tooltip component, item and texture) shown on hover.
package com.lowdragmc.lowdraglib2.gui.ui.event;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public record HoverTooltips(List<Component> tooltipTexts, @Nullable Object tooltipComponent, @Nullable Object item,
                            @Nullable Object texture) {
}
