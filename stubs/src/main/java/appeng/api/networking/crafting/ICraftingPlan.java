// Stand-in for AE2's ICraftingPlan: the result of a crafting calculation.
package appeng.api.networking.crafting;

import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

public interface ICraftingPlan {
    GenericStack finalOutput();

    /** True when ingredients are missing: such a plan can only be shown, not submitted. */
    boolean simulation();

    KeyCounter usedItems();

    KeyCounter missingItems();
}
