// Stand-in for AE2's PatternDetailsHelper: tells encoded patterns apart and encodes the four kinds.
package appeng.api.crafting;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.api.stacks.AEItemKey;
import appeng.crafting.pattern.EncodedCraftingPattern;
import appeng.crafting.pattern.EncodedProcessingPattern;
import appeng.crafting.pattern.EncodedSmithingTablePattern;
import appeng.crafting.pattern.EncodedStonecuttingPattern;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;

public final class PatternDetailsHelper {
    private PatternDetailsHelper() {
    }

    /**
     * Only AE2's four pattern items count in this stub. AE2 asks every registered pattern decoder,
     * so patterns of other mods count too.
     */
    public static boolean isEncodedPattern(ItemStack stack) {
        return AEItems.CRAFTING_PATTERN.is(stack) || AEItems.PROCESSING_PATTERN.is(stack)
                || AEItems.SMITHING_TABLE_PATTERN.is(stack) || AEItems.STONECUTTING_PATTERN.is(stack);
    }

    public static ItemStack encodeCraftingPattern(RecipeHolder<CraftingRecipe> recipe, ItemStack[] in, ItemStack out,
                                                  boolean allowSubstitutes, boolean allowFluidSubstitutes) {
        ItemStack stack = AEItems.CRAFTING_PATTERN.stack();
        stack.set(AEComponents.ENCODED_CRAFTING_PATTERN, new EncodedCraftingPattern(
                Arrays.stream(in).map(ItemStack::copy).toList(), out.copy(), recipe.id(), allowSubstitutes, allowFluidSubstitutes));
        return stack;
    }

    public static ItemStack encodeSmithingTablePattern(RecipeHolder<SmithingRecipe> recipe, AEItemKey template, AEItemKey base,
                                                       AEItemKey addition, AEItemKey out, boolean allowSubstitutes) {
        ItemStack stack = AEItems.SMITHING_TABLE_PATTERN.stack();
        stack.set(AEComponents.ENCODED_SMITHING_TABLE_PATTERN,
                new EncodedSmithingTablePattern(template, base, addition, out, recipe.id(), allowSubstitutes));
        return stack;
    }

    public static ItemStack encodeStonecuttingPattern(RecipeHolder<StonecutterRecipe> recipe, AEItemKey in, AEItemKey out,
                                                      boolean allowSubstitutes) {
        ItemStack stack = AEItems.STONECUTTING_PATTERN.stack();
        stack.set(AEComponents.ENCODED_STONECUTTING_PATTERN, new EncodedStonecuttingPattern(in, out, allowSubstitutes, recipe.id()));
        return stack;
    }

    public static ItemStack encodeProcessingPattern(GenericStack[] sparseInputs, GenericStack[] sparseOutputs) {
        return encodeProcessingPattern(Arrays.asList(sparseInputs), Arrays.asList(sparseOutputs));
    }

    public static ItemStack encodeProcessingPattern(List<GenericStack> sparseInputs, List<GenericStack> sparseOutputs) {
        if (sparseInputs.stream().allMatch(java.util.Objects::isNull) || sparseOutputs.stream().allMatch(java.util.Objects::isNull)) {
            throw new IllegalArgumentException("A processing pattern needs an input and an output");
        }
        ItemStack stack = AEItems.PROCESSING_PATTERN.stack();
        stack.set(AEComponents.ENCODED_PROCESSING_PATTERN, new EncodedProcessingPattern(sparseInputs, sparseOutputs));
        return stack;
    }
}
