// Stand-in for AE2's IPatternDetails: a decoded crafting pattern (its inputs and outputs).
package appeng.api.crafting;

public interface IPatternDetails {
}
