/*
 * A pattern provider part that adds insert-only views onto its logic's return inventory, one for
 * items and one for fluids. Machines can push results back through these views but cannot pull
 * anything out of the provider.
 */
package com.cyledex.data_energistics.common.part.patternprovider;

import appeng.api.parts.IPartItem;
import appeng.parts.crafting.PatternProviderPart;

import com.cyledex.data_energistics.util.InsertOnlyHandlers;

import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The adaptive pattern provider on a cable bus; an AE2 pattern provider part turns into it with its patterns.
 */
public class AdaptivePatternProviderPart extends PatternProviderPart {
    public AdaptivePatternProviderPart(IPartItem<?> partItem) {
        super(partItem);
    }

    /** Machines hand results back into the return inventory through this, whatever side they reach the part from. */
    public IItemHandler getExternalReturnItemHandler() {
        return InsertOnlyHandlers.itemsInto(getLogic().getReturnInv());
    }

    /**
     * The fluid view wraps the same return inventory as the item view, so item and fluid results
     * land in one store.
     */
    public IFluidHandler getExternalReturnFluidHandler() {
        return InsertOnlyHandlers.fluidsInto(getLogic().getReturnInv());
    }
}
