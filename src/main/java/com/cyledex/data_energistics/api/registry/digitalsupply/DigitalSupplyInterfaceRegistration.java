package com.cyledex.data_energistics.api.registry.digitalsupply;

/**
 * Public digital supply interface declaration: the adapter joins the interface's adapters under its own id.
 */
public record DigitalSupplyInterfaceRegistration(DigitalSupplyInterfaceAdapter adapter) {
}
