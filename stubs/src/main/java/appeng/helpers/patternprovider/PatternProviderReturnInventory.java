// Stand-in for AE2's PatternProviderReturnInventory: what machines hand back to a pattern provider.
package appeng.helpers.patternprovider;

public class PatternProviderReturnInventory {
}
