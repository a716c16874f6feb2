// Stand-in for AE2's CalculationStrategy: what a crafting calculation does when ingredients are missing.
package appeng.api.networking.crafting;

public enum CalculationStrategy {
    REPORT_MISSING_ITEMS, CRAFT_LESS
}
