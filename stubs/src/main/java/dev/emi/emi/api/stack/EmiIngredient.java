// Stand-in for EMI's EmiIngredient: something EMI shows or drags.
package dev.emi.emi.api.stack;

public interface EmiIngredient {
    long getAmount();
}
