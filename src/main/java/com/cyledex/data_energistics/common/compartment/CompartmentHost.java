package com.cyledex.data_energistics.common.compartment;

/**
 * What compartments are bound to: a multiblock (a vertical multiblock's controller, a JSON multiblock) that owns the
 * compartments found at its positions. Bindings compare hosts by identity.
 */
public interface CompartmentHost {
}
