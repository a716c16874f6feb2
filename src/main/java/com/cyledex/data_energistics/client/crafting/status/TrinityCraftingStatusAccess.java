/*
 * Gives access to an object's crafting status state through one getter.
 */
package com.cyledex.data_energistics.client.crafting.status;

public interface TrinityCraftingStatusAccess {

    TrinityCraftingStatusState data_energistics$craftingStatusState();
}
