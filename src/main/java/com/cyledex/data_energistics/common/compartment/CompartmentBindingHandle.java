package com.cyledex.data_energistics.common.compartment;

/**
 * One binding of a compartment host to a structure, as held by whoever bound it until the binding is released.
 */
public interface CompartmentBindingHandle {
}
