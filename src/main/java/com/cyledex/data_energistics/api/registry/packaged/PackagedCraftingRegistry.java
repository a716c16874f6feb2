/*
 * Functional interface, so a lambda or method reference can accept each PackagedMachineAdapter.
 */
package com.cyledex.data_energistics.api.registry.packaged;

import com.cyledex.data_energistics.api.crafting.packaged.PackagedMachineAdapter;

@FunctionalInterface
public interface PackagedCraftingRegistry {
    void register(PackagedMachineAdapter adapter);
}
