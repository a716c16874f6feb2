// Stand-in for AE2's MEStorageMenu: a terminal menu over a host's ME storage; the client's clicks on entries go to
// the server as interactions.
package appeng.menu.me.common;

import appeng.api.storage.ITerminalHost;
import appeng.helpers.InventoryAction;
import appeng.menu.AEBaseMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class MEStorageMenu extends AEBaseMenu {
    private final ITerminalHost host;
    private final List<Interaction> sentInteractions = new ArrayList<>();

    public MEStorageMenu(MenuType<?> menuType, int id, Inventory ip, ITerminalHost host) {
        super(menuType, id, ip, host);
        this.host = host;
    }

    public ITerminalHost getHost() {
        return host;
    }

    /** The client asks the server to act on the entry with this serial (the stand-in keeps what was sent). */
    public void handleInteraction(long serial, InventoryAction action) {
        sentInteractions.add(new Interaction(serial, action));
    }

    /** Stand-in only: the interactions this menu sent, oldest first. */
    public List<Interaction> sentInteractions() {
        return List.copyOf(sentInteractions);
    }

    /** Stand-in only: one interaction sent to the server. */
    public record Interaction(long serial, InventoryAction action) {
    }
}
