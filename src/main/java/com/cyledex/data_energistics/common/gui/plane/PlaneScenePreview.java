package com.cyledex.data_energistics.common.gui.plane;

import it.unimi.dsi.fastutil.ints.IntSet;

import net.minecraft.world.item.ItemStack;

/**
 * Plane preview renderer adapter
 *
 * <p>Keeps the plane UI independent from the client-only scene implementation.</p>
 */
public interface PlaneScenePreview {
    /**
     * Items holds the slot indices currently set to item placement mode.
     */
    void refresh(ItemStack[] filters, IntSet items);

    void showLayer(int layer);
}
