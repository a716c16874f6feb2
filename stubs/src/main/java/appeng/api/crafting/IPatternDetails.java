// Stand-in for AE2's IPatternDetails: a decoded crafting pattern (its inputs and outputs).
package appeng.api.crafting;

import appeng.api.stacks.AEItemKey;

/**
 * AE2's interface also lists inputs and outputs.
 */
public interface IPatternDetails {
    /** The encoded pattern item this was decoded from. */
    AEItemKey getDefinition();
}
