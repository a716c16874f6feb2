// Stand-in for AE2's EncodedProcessingPattern: what an encoded processing pattern item holds (sparse inputs and
// outputs; an empty slot is null).
package appeng.crafting.pattern;

import appeng.api.stacks.GenericStack;

import java.util.List;

public record EncodedProcessingPattern(List<GenericStack> sparseInputs, List<GenericStack> sparseOutputs) {
}
