package com.cyledex.data_energistics.common.item.depot;

import appeng.api.stacks.GenericStack;

import java.util.List;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

import org.jspecify.annotations.Nullable;

/**
 * The tooltip image data of a depot stack: its slots in order (an empty slot as null), the selected slot and whether
 * bucket mode is on.
 */
public record DigitalStorageDepotTooltipComponent(List<@Nullable GenericStack> slots, int selectedSlot, boolean bucketMode)
        implements TooltipComponent {
}
