// Stand-in for AE2's PatternEncodingTermMenu: the pattern encoding terminal's menu over its host's encoding logic.
package appeng.menu.me.items;

import appeng.helpers.IPatternTerminalLogicHost;
import appeng.menu.me.common.MEStorageMenu;
import appeng.parts.encoding.EncodingMode;
import appeng.parts.encoding.PatternEncodingLogic;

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

    public EncodingMode getMode() {
        return encodingLogic.getMode();
    }
}
