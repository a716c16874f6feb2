/*
 * Client screen for the universal crafting terminal menu. It reuses AE2's crafting terminal screen
 * as it is and implements Ae2NativeSlotHighlight. The constructor only forwards its arguments, so
 * layout and behaviour come from the AE2 base class and that interface.
 */
package com.cyledex.data_energistics.client.screen.terminal;

import appeng.client.gui.me.items.CraftingTermScreen;
import appeng.client.gui.style.ScreenStyle;

import com.cyledex.data_energistics.client.screen.Ae2NativeSlotHighlight;
import com.cyledex.data_energistics.common.menu.universal.UniversalCraftingTermMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class UniversalCraftingTermScreen extends CraftingTermScreen<UniversalCraftingTermMenu> implements Ae2NativeSlotHighlight {
    public UniversalCraftingTermScreen(
            UniversalCraftingTermMenu menu,
            Inventory playerInventory,
            Component title,
            ScreenStyle style
    ) {
        super(menu, playerInventory, title, style);
    }
}
