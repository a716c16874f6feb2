package com.cyledex.data_energistics.api.registry.digitalsupply;

import appeng.api.networking.IGridNode;
import appeng.api.storage.MEStorage;

import org.jspecify.annotations.Nullable;

/**
 * The digital supply interface an adapter works on.
 */
public interface DigitalSupplyInterfaceTarget {
    /** The interface's grid node; null before it joins a grid. */
    @Nullable IGridNode gridNode();

    /** The storage of the interface's network; null while it is offline. */
    @Nullable MEStorage networkStorage();

    DigitalSupplyTransferContext transferContext();
}
