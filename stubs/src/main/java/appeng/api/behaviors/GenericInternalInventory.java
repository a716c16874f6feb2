// Stand-in for AE2's GenericInternalInventory: slots of generic stacks that a machine exposes to AE2's buses and
// interfaces (AECapabilities.GENERIC_INTERNAL_INV).
package appeng.api.behaviors;

import appeng.api.stacks.GenericStack;

import org.jspecify.annotations.Nullable;

/**
 * AE2's interface also inserts, extracts and sets stacks.
 */
public interface GenericInternalInventory {
    int size();

    @Nullable GenericStack getStack(int slot);
}
