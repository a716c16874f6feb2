// Stand-in for AE2's PatternEncodingTermMenu: the pattern encoding terminal's menu over its host's encoding logic.
package appeng.menu.me.items;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.GenericStack;
import appeng.helpers.IPatternTerminalLogicHost;
import appeng.menu.me.common.MEStorageMenu;
import appeng.parts.encoding.EncodingMode;
import appeng.parts.encoding.PatternEncodingLogic;

import java.util.ArrayList;
import java.util.Objects;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class PatternEncodingTermMenu extends MEStorageMenu {
    public static final MenuType<PatternEncodingTermMenu> TYPE = new MenuType<>(null);
    private final PatternEncodingLogic encodingLogic;

    public PatternEncodingTermMenu(int id, Inventory ip, IPatternTerminalLogicHost host) {
        super(TYPE, id, ip, host);
        this.encodingLogic = host.getLogic();
    }

    @Override
    public void broadcastChanges() {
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
