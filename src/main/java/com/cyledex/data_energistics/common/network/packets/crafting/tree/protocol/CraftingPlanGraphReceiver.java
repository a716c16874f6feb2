/*
 * Declares a single callback that accepts a whole crafting plan graph payload.
 */
package com.cyledex.data_energistics.common.network.packets.crafting.tree.protocol;

public interface CraftingPlanGraphReceiver {
    void receiveCraftingPlanGraph(CraftingPlanGraphPayload payload);
}
