// Stand-in for AE2's AEComponents: the data components AE2 puts on its items (here only the encoded crafting pattern).
package appeng.api.ids;

import appeng.crafting.pattern.EncodedCraftingPattern;

import net.minecraft.core.component.DataComponentType;

public final class AEComponents {
    public static final DataComponentType<EncodedCraftingPattern> ENCODED_CRAFTING_PATTERN =
            DataComponentType.<EncodedCraftingPattern>builder().build();

    private AEComponents() {
    }
}
