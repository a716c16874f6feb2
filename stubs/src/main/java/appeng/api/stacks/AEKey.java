// Stand-in for AE2's AEKey: an immutable, hashable identity of a storable resource (item, fluid, ...).
package appeng.api.stacks;

import org.jspecify.annotations.Nullable;

public abstract class AEKey {
    /** How many of the key's base amount make one displayed unit (1 for items). */
    public int getAmountPerUnit() {
        return 1;
    }

    /** Unit shown after amounts, or null where the key has none (items). */
    public @Nullable String getUnitSymbol() {
        return null;
    }
}
