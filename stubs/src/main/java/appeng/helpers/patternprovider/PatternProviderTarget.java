// Stand-in for AE2's PatternProviderTarget: where a pattern provider pushes a pattern's inputs.
package appeng.helpers.patternprovider;

public interface PatternProviderTarget {
}
