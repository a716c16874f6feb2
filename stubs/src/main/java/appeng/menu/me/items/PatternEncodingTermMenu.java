// Stand-in for AE2's PatternEncodingTermMenu: the pattern encoding terminal's menu over its host's encoding logic, with
// ghost slots over the processing inputs and outputs.
package appeng.menu.me.items;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.GenericStack;
import appeng.helpers.IPatternTerminalLogicHost;
import appeng.menu.SlotSemantics;
import appeng.menu.me.common.MEStorageMenu;
import appeng.menu.slot.FakeSlot;
import appeng.parts.encoding.EncodingMode;
import appeng.parts.encoding.PatternEncodingLogic;

import java.util.ArrayList;
import java.util.Objects;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class PatternEncodingTermMenu extends MEStorageMenu {
    public static final MenuType<PatternEncodingTermMenu> TYPE = new MenuType<>(null);
    private final PatternEncodingLogic encodingLogic;
    private final FakeSlot[] processingInputSlots;
    private final FakeSlot[] processingOutputSlots;

    public PatternEncodingTermMenu(int id, Inventory ip, IPatternTerminalLogicHost host) {
        super(TYPE, id, ip, host);
        this.encodingLogic = host.getLogic();
        var inputs = encodingLogic.getEncodedInputInv().createMenuWrapper();
        processingInputSlots = new FakeSlot[inputs.size()];
        for (int i = 0; i < processingInputSlots.length; i++) {
            addSlot(processingInputSlots[i] = new FakeSlot(inputs, i), SlotSemantics.PROCESSING_INPUTS);
        }
        var outputs = encodingLogic.getEncodedOutputInv().createMenuWrapper();
        processingOutputSlots = new FakeSlot[outputs.size()];
        for (int i = 0; i < processingOutputSlots.length; i++) {
            addSlot(processingOutputSlots[i] = new FakeSlot(outputs, i), SlotSemantics.PROCESSING_OUTPUTS);
        }
    }

    public FakeSlot[] getProcessingInputSlots() {
        return processingInputSlots;
    }

    public FakeSlot[] getProcessingOutputSlots() {
        return processingOutputSlots;
    }

    @Override
    public void broadcastChanges() {
        // This stub only calls the base behaviour, unlike AE2, whose menu also copies the logic's
        // mode and substitution flags into its synced fields here.
        super.broadcastChanges();
    }

    /**
     * Encodes the processing inputs and outputs into the encoded pattern slot, using up a blank pattern (or replacing
     * the encoded one). The stand-in's encoding logic knows no recipes, so only processing patterns are encoded.
     */
    public void encode() {
        if (encodingLogic.getMode() != EncodingMode.PROCESSING) return;
        var inputs = new ArrayList<GenericStack>();
        var outputs = new ArrayList<GenericStack>();
        for (int slot = 0; slot < encodingLogic.getEncodedInputInv().size(); slot++) inputs.add(encodingLogic.getEncodedInputInv().getStack(slot));
        for (int slot = 0; slot < encodingLogic.getEncodedOutputInv().size(); slot++) outputs.add(encodingLogic.getEncodedOutputInv().getStack(slot));
        if (inputs.stream().allMatch(Objects::isNull) || outputs.stream().allMatch(Objects::isNull)) return;
        var encoded = encodingLogic.getEncodedPatternInv();
        var blank = encodingLogic.getBlankPatternInv();
        if (encoded.getStackInSlot(0).isEmpty()) {
            if (blank.getStackInSlot(0).isEmpty()) return;
            blank.setItemDirect(0, blank.getStackInSlot(0).copyWithCount(blank.getStackInSlot(0).getCount() - 1));
        }
        encoded.setItemDirect(0, PatternDetailsHelper.encodeProcessingPattern(inputs, outputs));
    }

    public EncodingMode getMode() {
        return encodingLogic.getMode();
    }
}
