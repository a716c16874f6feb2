// Stand-in for AE2's PatternEncodingLogic: the encoding terminal's mode, its blank and encoded pattern slots and the
// encoded inputs and outputs. Putting an encoded pattern into the encoded slot loads it back (mode, slots, flags).
package appeng.parts.encoding;

import appeng.api.ids.AEComponents;
import appeng.api.inventories.InternalInventory;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.helpers.IPatternTerminalLogicHost;
import appeng.helpers.externalstorage.GenericStackInv;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public class PatternEncodingLogic {
    private static final int MAX_INPUT_SLOTS = 81;
    private static final int MAX_OUTPUT_SLOTS = 27;
    private final @Nullable IPatternTerminalLogicHost host;
    private final InternalInventory blankPatternInv = new Slot(false);
    private final InternalInventory encodedPatternInv = new Slot(true);
    private final GenericStackInv encodedInputInv = new GenericStackInv(MAX_INPUT_SLOTS);
    private final GenericStackInv encodedOutputInv = new GenericStackInv(MAX_OUTPUT_SLOTS);
    private EncodingMode mode = EncodingMode.CRAFTING;
    private boolean substitute;
    private boolean fluidSubstitute;
    private @Nullable ResourceLocation stonecuttingRecipeId;

    public PatternEncodingLogic(IPatternTerminalLogicHost host) {
        this.host = host;
    }

    /** Stand-in only: a logic with no host. */
    public PatternEncodingLogic() {
        this.host = null;
    }

    public InternalInventory getBlankPatternInv() {
        return blankPatternInv;
    }

    public InternalInventory getEncodedPatternInv() {
        return encodedPatternInv;
    }

    public GenericStackInv getEncodedInputInv() {
        return encodedInputInv;
    }

    public GenericStackInv getEncodedOutputInv() {
        return encodedOutputInv;
    }

    public EncodingMode getMode() {
        return mode;
    }

    public void setMode(EncodingMode mode) {
        this.mode = mode;
    }

    public boolean isSubstitution() {
        return substitute;
    }

    public boolean isFluidSubstitution() {
        return fluidSubstitute;
    }

    public @Nullable ResourceLocation getStonecuttingRecipeId() {
        return stonecuttingRecipeId;
    }

    private void loadEncodedPattern(ItemStack pattern) {
        var crafting = pattern.get(AEComponents.ENCODED_CRAFTING_PATTERN);
        var processing = pattern.get(AEComponents.ENCODED_PROCESSING_PATTERN);
        var smithing = pattern.get(AEComponents.ENCODED_SMITHING_TABLE_PATTERN);
        var stonecutting = pattern.get(AEComponents.ENCODED_STONECUTTING_PATTERN);
        if (crafting == null && processing == null && smithing == null && stonecutting == null) return;
        clear(encodedInputInv);
        clear(encodedOutputInv);
        if (crafting != null) {
            mode = EncodingMode.CRAFTING;
            for (int slot = 0; slot < crafting.inputs().size(); slot++) encodedInputInv.setStack(slot, GenericStack.fromItemStack(crafting.inputs().get(slot)));
            encodedOutputInv.setStack(0, GenericStack.fromItemStack(crafting.result()));
            substitute = crafting.canSubstitute();
            fluidSubstitute = crafting.canSubstituteFluids();
        } else if (processing != null) {
            mode = EncodingMode.PROCESSING;
            for (int slot = 0; slot < processing.sparseInputs().size(); slot++) encodedInputInv.setStack(slot, processing.sparseInputs().get(slot));
            for (int slot = 0; slot < processing.sparseOutputs().size(); slot++) encodedOutputInv.setStack(slot, processing.sparseOutputs().get(slot));
        } else if (smithing != null) {
            mode = EncodingMode.SMITHING_TABLE;
            encodedInputInv.setStack(0, one(smithing.template()));
            encodedInputInv.setStack(1, one(smithing.base()));
            encodedInputInv.setStack(2, one(smithing.addition()));
            encodedOutputInv.setStack(0, one(smithing.resultItem()));
            substitute = smithing.canSubstitute();
        } else {
            mode = EncodingMode.STONECUTTING;
            encodedInputInv.setStack(0, one(stonecutting.input()));
            encodedOutputInv.setStack(0, one(stonecutting.output()));
            substitute = stonecutting.canSubstitute();
            stonecuttingRecipeId = stonecutting.recipeId();
        }
        if (host != null) host.markForSave();
    }

    private static GenericStack one(AEItemKey key) {
        return new GenericStack(key, 1);
    }

    private static void clear(GenericStackInv inv) {
        for (int slot = 0; slot < inv.size(); slot++) inv.setStack(slot, null);
    }

    private final class Slot implements InternalInventory {
        private final boolean encoded;
        private ItemStack stack = ItemStack.EMPTY;

        private Slot(boolean encoded) {
            this.encoded = encoded;
        }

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
            if (encoded && !stack.isEmpty()) loadEncodedPattern(stack);
        }
    }
}
