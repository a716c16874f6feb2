// Stand-in for AE2's PatternDetailsHelper: tells encoded patterns apart and encodes processing patterns.
package appeng.api.crafting;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.crafting.pattern.EncodedProcessingPattern;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class PatternDetailsHelper {
    private PatternDetailsHelper() {
    }

    public static boolean isEncodedPattern(ItemStack stack) {
        return AEItems.CRAFTING_PATTERN.is(stack) || AEItems.PROCESSING_PATTERN.is(stack);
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
