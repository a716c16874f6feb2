/*
 * Gives an adapter its interface's grid node, network storage and transfer context.
 */
package com.cyledex.data_energistics.api.registry.digitalsupply;

import appeng.api.networking.IGridNode;
import appeng.api.storage.MEStorage;

import org.jspecify.annotations.Nullable;

/**
 * The digital supply interface an adapter works on.
 */
public interface DigitalSupplyInterfaceTarget {
    /**
     * The interface's node, null while it is not on a grid.
     */
    @Nullable IGridNode gridNode();

    /**
     * Its network's storage, null while it has none.
     */
    @Nullable MEStorage networkStorage();

    /**
     * Unlike the two accessors above, this one is not marked nullable.
     */
    DigitalSupplyTransferContext transferContext();
}
