package com.cyledex.data_energistics.common.network.packets.crafting.tree.action;

import com.cyledex.data_energistics.common.crafting.tree.model.CraftingPlanGraph;

import org.jspecify.annotations.Nullable;

/**
 * A server menu whose crafting plan the plan tree shows (the craft confirm menu). The prefixed
 * name avoids member clashes with the menu it is mixed into.
 */
public interface CraftingPlanTreeHost {
    /** The graph of the current plan, or null while none is ready. */
    @Nullable CraftingPlanGraph data_energistics$craftingPlanGraph();
}
