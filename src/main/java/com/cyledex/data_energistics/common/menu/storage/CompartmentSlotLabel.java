package com.cyledex.data_energistics.common.menu.storage;

/**
 * Implemented by {@link net.minecraft.world.inventory.Slot Slots} that render a labelled tile
 * backplate.
 */
public interface CompartmentSlotLabel {

    /** The label-tile sprite column this slot renders. */
    int slotTextureColumn();
}
