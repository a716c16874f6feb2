// Stand-in for AE2's CraftErrorScreen: shown over a CraftConfirmMenu when planning a job failed; nothing is drawn.
package appeng.client.gui.me.crafting;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.me.crafting.CraftConfirmMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class CraftErrorScreen extends AEBaseScreen<CraftConfirmMenu> {
    public CraftErrorScreen(CraftConfirmMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
    }
}
