// Stand-in for AE2's PatternEncodingLogic: the encoding terminal's mode and its blank and encoded pattern slots.
package appeng.parts.encoding;

import appeng.api.inventories.InternalInventory;

import net.minecraft.world.item.ItemStack;

public class PatternEncodingLogic {
    private final InternalInventory blankPatternInv = new Slot();
    private final InternalInventory encodedPatternInv = new Slot();
    private EncodingMode mode = EncodingMode.CRAFTING;

    public InternalInventory getBlankPatternInv() {
        return blankPatternInv;
    }

    public InternalInventory getEncodedPatternInv() {
        return encodedPatternInv;
    }

    public EncodingMode getMode() {
        return mode;
    }

    public void setMode(EncodingMode mode) {
        this.mode = mode;
    }

    private static final class Slot implements InternalInventory {
        private ItemStack stack = ItemStack.EMPTY;

        @Override
        public int size() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slotIndex) {
            return stack;
        }

        @Override
        public void setItemDirect(int slotIndex, ItemStack stack) {
            this.stack = stack;
        }
    }
}
