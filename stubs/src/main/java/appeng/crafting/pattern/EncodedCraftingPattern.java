// Stand-in for AE2's EncodedCraftingPattern: what an encoded crafting pattern item holds (the grid's items, the
// result, the recipe's id and the substitution flags).
package appeng.crafting.pattern;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record EncodedCraftingPattern(List<ItemStack> inputs, ItemStack result, ResourceLocation recipeId,
                                     boolean canSubstitute, boolean canSubstituteFluids) {
}
