// Stand-in for AE2's PatternProviderReturnInventory: the slots machines hand a pattern provider's results back into.
package appeng.helpers.patternprovider;

import appeng.helpers.externalstorage.GenericStackInv;

public class PatternProviderReturnInventory extends GenericStackInv {
    public static final int NUMBER_OF_SLOTS = 9;

    public PatternProviderReturnInventory(Runnable listener) {
        super(listener, Mode.STORAGE, NUMBER_OF_SLOTS);
    }
}
