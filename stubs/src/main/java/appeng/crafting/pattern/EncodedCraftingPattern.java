// Stand-in for AE2's EncodedCraftingPattern: what an encoded crafting pattern item holds (here only the recipe's id).
package appeng.crafting.pattern;

import net.minecraft.resources.ResourceLocation;

public record EncodedCraftingPattern(ResourceLocation recipeId) {
}
