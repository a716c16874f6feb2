// Stand-in for AE2's AEComponents: the data components AE2 puts on its items (here the encoded crafting and processing patterns).
package appeng.api.ids;

import appeng.crafting.pattern.EncodedCraftingPattern;
import appeng.crafting.pattern.EncodedProcessingPattern;

import net.minecraft.core.component.DataComponentType;

public final class AEComponents {
    public static final DataComponentType<EncodedCraftingPattern> ENCODED_CRAFTING_PATTERN =
            DataComponentType.<EncodedCraftingPattern>builder().build();
    public static final DataComponentType<EncodedProcessingPattern> ENCODED_PROCESSING_PATTERN =
            DataComponentType.<EncodedProcessingPattern>builder().build();

    private AEComponents() {
    }
}
