// Stand-in for EMI's EmiRecipe: a recipe EMI shows.
package dev.emi.emi.api.recipe;

public interface EmiRecipe {
}
