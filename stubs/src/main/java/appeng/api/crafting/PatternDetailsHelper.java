// Stand-in for AE2's PatternDetailsHelper: tells encoded patterns apart.
package appeng.api.crafting;

import appeng.core.definitions.AEItems;

import net.minecraft.world.item.ItemStack;

public final class PatternDetailsHelper {
    private PatternDetailsHelper() {
    }

    public static boolean isEncodedPattern(ItemStack stack) {
        return AEItems.CRAFTING_PATTERN.is(stack) || AEItems.PROCESSING_PATTERN.is(stack);
    }
}
