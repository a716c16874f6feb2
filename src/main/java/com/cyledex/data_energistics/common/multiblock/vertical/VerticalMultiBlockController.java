package com.cyledex.data_energistics.common.multiblock.vertical;

import com.cyledex.data_energistics.common.compartment.CompartmentHost;

/**
 * The controller of a vertical multiblock: it hosts the compartments found in its structure, so a binding made
 * through it has the controller as its host.
 */
public interface VerticalMultiBlockController extends CompartmentHost {
}
