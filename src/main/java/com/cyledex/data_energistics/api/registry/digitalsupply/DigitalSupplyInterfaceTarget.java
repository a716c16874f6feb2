package com.cyledex.data_energistics.api.registry.digitalsupply;

/**
 * The digital supply interface an adapter works on.
 */
public interface DigitalSupplyInterfaceTarget {
    DigitalSupplyTransferContext transferContext();
}
