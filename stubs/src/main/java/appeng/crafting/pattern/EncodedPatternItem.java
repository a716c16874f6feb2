// Stand-in for AE2's EncodedPatternItem: the item of an encoded pattern. Its output is the first output the pattern
// holds (a processing pattern's first item output here).
package appeng.crafting.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class EncodedPatternItem<T extends IPatternDetails> extends Item {
    public EncodedPatternItem(Properties properties) {
        super(properties);
    }

    public ItemStack getOutput(ItemStack item) {
        // Other pattern kinds give EMPTY here; AE2 returns any kind's primary output.
        var encoded = item.get(AEComponents.ENCODED_PROCESSING_PATTERN);
        if (encoded == null) return ItemStack.EMPTY;
        for (var output : encoded.sparseOutputs()) {
            if (output != null && output.what() instanceof AEItemKey key) return key.toStack((int) output.amount());
        }
        return ItemStack.EMPTY;
    }
}
